/*
 * Collects column definitions in insertion order and emits one CREATE TABLE IF NOT EXISTS
 * statement for them. A TableColumn built from a ColumnConstraint is written as a table
 * constraint, for example "UNIQUE(posid,adid) ON CONFLICT IGNORE". Every other column becomes
 * "name TYPE(length) DEFAULT value CONSTRAINT", with the optional parts left out when they are
 * null.
 */
package com.weibo.mobileads;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;

public class TableBuilder {
	ArrayList<TableColumn> columns = new ArrayList();
	String tableName;

	public TableBuilder(String tableName) {
		this.tableName = tableName;
	}

	public TableBuilder addColumn(TableColumn column) {
		this.columns.add(column);
		return this;
	}

	public TableBuilder addColumn(String name, TableColumn.ColumnType type,
			String length, String defaultValue) {
		this.columns.add(new TableColumn(name, type, length, defaultValue));
		return this;
	}

	public TableBuilder addConstraint(TableColumn.ColumnConstraint constraint) {
		this.columns.add(new TableColumn(constraint));
		return this;
	}

	/**
	 * Example: SwitchTimeTable produces "CREATE TABLE IF NOT EXISTS
	 * adswitchbackgroundtime(switchid INTEGER PRIMARY KEY,switchtime INTEGER,isupload INTEGER);".
	 */
	public void createTable(SQLiteDatabase db) {
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("CREATE TABLE IF NOT EXISTS ");
		sqlBuilder.append(this.tableName);
		sqlBuilder.append("(");
		int len = this.columns.size();
		int i = 0;
		Iterator iterator = this.columns.iterator();
		while (iterator.hasNext()) {
			TableColumn column = (TableColumn) iterator.next();
			TableColumn.ColumnConstraint tableConstraint = column.getTableConstraint();
			if (tableConstraint != null) {
				ArrayList<String> constraintCols = tableConstraint.getColumns();
				StringBuilder colBuilder = new StringBuilder();
				for (int j = 0; j < constraintCols.size(); ++j) {
					colBuilder.append(constraintCols.get(j));
					if (j < constraintCols.size() - 1) {
						colBuilder.append(",");
					}
				}

				// The constraint keyword comes from ConstraintType.toString, so FOREIGN_KEY prints
				// as "FOREIGN KEY".
				sqlBuilder.append(tableConstraint.getConstraintType() + "("
						+ colBuilder + ") ON CONFLICT IGNORE");
			} else {
				sqlBuilder.append(column.getName()).append(
						String.format(" %s", column.getType().name()));
				String length = column.getLength();
				if (length != null) {
					sqlBuilder.append("(" + length + ")");
				}

				String defaultValue = column.getDefaultValue();
				if (defaultValue != null) {
					// The default is inserted verbatim, so a string default must carry its own
					// quotes.
					sqlBuilder.append(" DEFAULT " + defaultValue);
				}

				TableColumn.ColumnConstraint.ConstraintType constraintType = column.getConstraintType();
				if (constraintType != null) {
					sqlBuilder.append(" " + constraintType.toString());
				}
			}

			// A comma follows every entry except the last.
			if (i < len - 1) {
				sqlBuilder.append(",");
			}

			++i;
		}

		sqlBuilder.append(");");
		db.execSQL(sqlBuilder.toString());
	}
}
