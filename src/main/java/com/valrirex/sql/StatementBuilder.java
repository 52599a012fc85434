/*
 * Turns a statement string with typed '?[type]' markers into a DynamicStatement whose text keeps
 * only bare '?' placeholders. A static table maps lowercase type names to PreparedStatement setter
 * methods found by reflection. buildPrepared walks the markers in order and records one setter per
 * IN parameter, so the setter list lines up with parameter positions. Runtime errors during
 * parsing are rethrown as StatementException.
 */
package com.valrirex.sql;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.util.Hashtable;

/**
 * Builds a DynamicStatement from a statement String. Each parameter is
 * written as '?' directly followed by its type in brackets:
 *
 * parameter == '?[' in_parameter ']'
 *
 * in_parameter == ('IN'|'OUT') ':' atom |
 *                 atom
 *
 * atom ==  ('String'|'int'|'long'|...)
 *
 * OUT parameters get no in-parameter method. Statements starting with '{'
 * (stored procedure calls) are not supported yet.
 */
public class StatementBuilder {

    /** cache some information about the supported parameters */
    private static Hashtable PARAM_METHODS = new Hashtable();

    static {
        // Each row holds a type name, a setter name and the setter's value type; names must be
        // lowercase because parseInParam lowercases before lookup.
        Object[][] supported = { {"bigdecimal", "setBigDecimal", BigDecimal.class},
                                 {"boolean", "setBoolean", Boolean.TYPE},
                                 {"byte", "setByte", Byte.TYPE},
                                 {"double", "setDouble", Double.TYPE},
                                 {"float", "setFloat", Float.TYPE},
                                 {"int", "setInt", Integer.TYPE},
                                 {"long", "setLong", Long.TYPE},
                                 {"short", "setShort", Short.TYPE},
                                 {"string", "setString", String.class} };

        Class pclass = PreparedStatement.class;
        // One array is reused for every lookup; only slot 1, the value type, changes between rows.
        Class[] signature = { Integer.TYPE, null };
        Object[] type = null;
        for (int i = 0; i < supported.length; i++) {
            type = supported[i];
            signature[1] = (Class) type[2];
            try {
                PARAM_METHODS.put(type[0], pclass.getMethod((String) type[1], signature));
            } catch (Exception e) {
                // A setter that cannot be found is only printed, so its type name later fails with
                // "parameter type not supported".
                e.printStackTrace();
            }
        }
    }

    public StatementBuilder() {
    }

    /**
     * @param statement a String representing a statement
     * @return an object representing the statement
     * @exception StatementException thrown in case of errors
     */
    public static DynamicStatement build(String statement) throws StatementException {
        // An empty string makes charAt throw a runtime exception here, and build does not catch
        // it.
        if (statement.charAt(0) == '{')
            return buildCallable(statement);
        else
            return buildPrepared(statement);
    }

    private static DynamicStatement buildCallable(String statement) throws StatementException {
        throw new StatementException("not yet implemented");
    }

    private static DynamicStatement buildPrepared(String statement) throws StatementException {
        try {
            DynamicStatement dynStmt = new DynamicStatement();
            // With no space, indexOf gives -1 and substring throws, so a one-word statement ends
            // as StatementException.
            int ix1 = statement.indexOf(' ');
            boolean isQuery = statement.substring(0, ix1).toUpperCase().equals("SELECT");
            dynStmt.setIsQuery(isQuery);

            StringBuffer parsedStmt = new StringBuffer();
            ix1 = 0;
            int ix2 = 0;
            Method inParamMethod = null;
            // For "SELECT a FROM t WHERE id = ?[int] AND x = ?[OUT:long]", the text through each
            // '?' is kept, "int" and "OUT:long" are parsed, and only the int setter is added.
            while ( (ix2 = statement.indexOf('?', ix1)) != -1) {
                parsedStmt.append(statement.substring(ix1, ix2+1));
                ix1 = ix2;
                ix2 = statement.indexOf(']', ix1);
                // ix1+2 skips '?' and the character after it, which is taken to be '['; a '?' with
                // no later ']' makes substring throw.
                inParamMethod = parseInParam(statement.substring(ix1+2, ix2));
                if (inParamMethod != null)
                    dynStmt.addInParameterMethod(inParamMethod);
                ix1 = ix2+1;
            }
            // keep the text after the last parameter
            parsedStmt.append(statement.substring(ix1));
            dynStmt.setStatementString(parsedStmt.toString());
            return dynStmt;
        } catch (RuntimeException e) {
            throw new StatementException("invalid statement: "+statement);
        }
    }

    private static Method parseInParam(String param) throws StatementException {
        try {
            String inParam = param;
            // "IN:int" and "int" both give the int setter, "OUT:long" gives null, and any other
            // prefix is rejected.
            int ix = inParam.indexOf(':');
            if (ix != -1) {
                String type = inParam.substring(0, ix);
                if (type.equals("OUT"))
                    return null;
                else if (!type.equals("IN"))
                    throw new StatementException("parameter must be IN or OUT: "+param);
                inParam = param.substring(ix+1);
            }
            // Lowercasing lets "INT" or "Int" match the "int" row.
            inParam = inParam.toLowerCase();
            Method paramMethod = (Method) PARAM_METHODS.get(inParam);
            if (paramMethod == null)
                throw new StatementException("parameter type not supported: "+param);
            return paramMethod;
        } catch (RuntimeException e) {
            throw new StatementException("invalid parameter: "+param);
        }
    }
}
