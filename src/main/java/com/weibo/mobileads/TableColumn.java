/*
 * Describes one column for TableBuilder: name, SQL type, optional length, default and column
 * constraint. Alternatively, it carries a table-level ColumnConstraint that lists several column
 * names. The constraint-only constructor leaves the column fields null, and TableBuilder treats a
 * non-null table constraint as the cue to write the table-constraint form.
 */
package com.weibo.mobileads;

import java.util.ArrayList;

public class TableColumn {
	private String name;
	private ColumnType type;
	private String length;
	private String defaultValue;
	/**
	 * A constraint written after the column's type, for example PRIMARY KEY.
	 */
	private ColumnConstraint.ConstraintType constraintType;

	/**
	 * Non-null only when built by the constraint constructor, and then the name and type are null.
	 */
	private ColumnConstraint tableConstraint;

	public TableColumn(ColumnConstraint constraint) {
		this.tableConstraint = constraint;
	}

	public TableColumn(String name, ColumnType type,
			String length, String defaultValue) {
		this(name, type, length, defaultValue, null);
	}

	public TableColumn(String name, ColumnType type,
			String length, String defaultValue,
			ColumnConstraint.ConstraintType constraintType) {
		this.name = name;
		this.type = type;
		this.length = length;
		this.defaultValue = defaultValue;
		this.constraintType = constraintType;
	}

	public String getName() {
		return name;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public ColumnConstraint.ConstraintType getConstraintType() {
		return constraintType;
	}

	public ColumnConstraint getTableConstraint() {
		return tableConstraint;
	}

	public String getLength() {
		return length;
	}

	public ColumnType getType() {
		return type;
	}

	public enum ColumnType {
		NULL, INTEGER, REAL, TEXT, BLOB, VARCHAR, LONG, DATE,
	}

	public static class ColumnConstraint {
		private ConstraintType constraintType;
		/**
		 * Column names placed in the constraint's parentheses, in the order they were added.
		 */
		private ArrayList<String> columns;

		public ColumnConstraint(ConstraintType constraintType) {
			this.columns = new ArrayList();
			this.constraintType = constraintType;
		}

		public ArrayList<String> getColumns() {
			return columns;
		}

		public ConstraintType getConstraintType() {
			return constraintType;
		}

		public ColumnConstraint addColumn(String column) {
			this.columns.add(column);
			return this;
		}

		/**
		 * toString returns the SQL label rather than the enum name, and TableBuilder concatenates
		 * it directly.
		 */
		public static enum ConstraintType {
			UNIQUE("UNIQUE"), NOT("NOT"), NULL("NULL"), CHECK("CHECK"), FOREIGN_KEY(
					"FOREIGN KEY"), PRIMARY_KEY("PRIMARY KEY");

			private String label;

			private ConstraintType(String label) {
				this.label = label;
			}

			@Override
			public String toString() {
				return this.label;
			}
		}
	}
}
