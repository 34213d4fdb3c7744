/*
 * Builds a where clause with one posid placeholder per id; for example, three ids give "posid=?
 * or posid=? or posid=?".
 */
package com.weibo.mobileads;

public class PosIdQuery {
    public PosIdQuery() {
    }

    public static String buildPosIdWhereClause(String[] posIds) {
        StringBuffer clause = new StringBuffer();

        // An empty array still yields one placeholder, so the caller must bind at least one
        // argument.
        clause.append("posid=? ");
        if (posIds.length > 1) {
            for (int i = 1; i < posIds.length; ++i) {
                clause.append(" or ");
                clause.append("posid");
                clause.append("=?");
            }
        }

        return clause.toString();
    }
}
