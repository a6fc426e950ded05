/*
 * Holds a SQL clause string and its positional arguments. The argument list is created on the
 * first addArg, so getArgs and getArgsArray return null until then rather than an empty list.
 */
package com.tencent.component.db.query;

import java.util.LinkedList;

public class Condition {

	private String clause;
	private LinkedList<Object> args;

	public Condition() {
		super();
	}
	
	public Condition(String clause) {
		super();
		this.clause = clause;
	}

	public String getClause() {
		return clause;
	}

	public void setClause(String clause) {
		this.clause = clause;
	}

	public LinkedList<Object> getArgs() {
		return args;
	}

	public Object[] getArgsArray() {
		if (args != null) {
			return args.toArray();
		} else {
			return null;
		}
	}

	void addArg(Object arg) {
		if (args == null) {
			args = new LinkedList<Object>();
		}
		args.add(arg);
	}
}
