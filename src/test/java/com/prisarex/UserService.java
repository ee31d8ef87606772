/*
 * Gives the test web app a method for each outcome the framework handles. add inserts a mapped
 * user and returns its id, echo returns its input map unchanged, fail throws a BusinessException,
 * crash throws another unchecked exception, and Reader reads one user by id.
 */
package com.prisarex;

import com.prisarex.api.Service;
import com.prisarex.data.DataMap;
import com.prisarex.data.IMap;
import com.prisarex.exception.BusinessException;
import com.prisarex.manager.BeanFactory;
import com.prisarex.util.MapUtils;

/** The test web app's service, run as brickBean. */
public class UserService extends Service {

	public IMap add(IMap in) {
		IMap user = BeanFactory.getClassBean("user");
		MapUtils.copyMapRemoveField(in, null, user);
		IMap out = new DataMap();
		out.put("id", db.insert(user));
		return out;
	}

	public IMap echo(IMap in) {
		return in;
	}

	public IMap fail(IMap in) {
		throw new BusinessException("余额不足");
	}

	public IMap crash(IMap in) {
		throw new IllegalStateException("boom");
	}

	/** Run as userService, a bean of another class than brickBean. */
	public static class Reader extends Service {
		public IMap get(IMap in) {
			IMap user = BeanFactory.getClassBean("user");
			// Only id is copied, so the lookup is by primary key alone.
			MapUtils.copyMapField(in, "id", user);
			return db.get(user);
		}
	}
}
