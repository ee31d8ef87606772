/*
 * Holds one mapped property as the mapping loader reads it; the tests look these up by column or
 * property name to learn a property's name, whether it is a column and whether it is a generated
 * primary key.
 */
package com.prisarex.data;

/**
 * One mapped property: its name, type and column. Only fields (the default) are read and written
 * by DAO.
 */
public class DataConfigBean {

	private String name;

	private String type;

	private String column;

	private int length;

	private String grade;

	/**
	 * Defaults to true; the test mapping's note property has it false, so inserts skip note and a
	 * delete conditioned only on note is refused.
	 */
	private boolean field = true;

	/**
	 * Set on id and composite-id key properties, so more than one property of a class can be
	 * primary.
	 */
	private boolean primary;

	/**
	 * True for the tests' user id and for an id with generator class 1.
	 */
	private boolean autoInCrement;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public boolean isField() {
		return field;
	}

	public void setField(boolean field) {
		this.field = field;
	}

	public boolean isPrimary() {
		return primary;
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}

	public boolean isAutoInCrement() {
		return autoInCrement;
	}

	public void setAutoInCrement(boolean autoInCrement) {
		this.autoInCrement = autoInCrement;
	}
}
