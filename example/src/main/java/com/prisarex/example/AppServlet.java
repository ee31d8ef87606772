/*
 * Maps each request URI to a configured method name, runs that method through ExecMethodHelper
 * with the request and response, and answers in UTF-8 plain text: the output map when the call's
 * flag is 1, otherwise status 400 with the error message.
 */
package com.prisarex.example;

import com.prisarex.manager.ExecBean;
import com.prisarex.manager.ExecMethodHelper;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs the method that the path under /app/ names, such as /app/user/add, and writes the outcome as
 * plain text.
 */
public class AppServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Set before anything reads a parameter, because the servlet container fixes the request's
        // decoding on the first read.
        request.setCharacterEncoding("UTF-8");
        ExecBean bean = new ExecBean();
        bean.setMethodName(ExecMethodHelper.pathToMethodName(request.getRequestURI(), request));
        ExecMethodHelper.ExecWebCall(bean, request, response);
        response.setContentType("text/plain;charset=UTF-8");
        // Only flag 1 counts as success; any other value, such as the -1 the tests see for an
        // unknown method, takes the error branch.
        if (bean.getFlag() == 1) {
            response.getWriter().println(bean.getOutMap());
        } else {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            response.getWriter().println(bean.getErrMsg());
        }
    }
}
