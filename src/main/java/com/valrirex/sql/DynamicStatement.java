package com.valrirex.sql;

import com.valrirex.util.StringConverter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Holds a statement String with its parameter types removed, plus one PreparedStatement setter per
 * IN parameter in order. StatementBuilder fills it through the package-private setters.
 */
public class DynamicStatement {

    /** the compiled statement, use it to get the contained PreparedStatement */
    private PreparedStatement statement;

    /** the statement String that was used to compile this DynamicStatement */
    private String stmtStr;

    /** statement cached here so we don't have to extract the cmd string each time */
    private boolean isQuery;

    /** contains the In-Parameter methods, one per in-parameter in statement order */
    private ArrayList inParamMethods = new ArrayList();

    /**
     * Package-private so that only code in this package, such as StatementBuilder, creates
     * instances.
     */
    DynamicStatement() {
    }

    /** prepare the underlying PreparedStatement for later invocation */
    public void prepareStatement(Connection conn) throws SQLException {
        statement = conn.prepareStatement(stmtStr);
    }

    /** prepare the underlying CallableStatement for later invocation */
    public void prepareCall(Connection conn) throws SQLException {
        statement = conn.prepareCall(stmtStr);
    }

    /**
     * given a list of in-parameters, bind them to the prepared statement
     * @param params the list of parameters
     * @exception SQLException thrown if we have a parameter list mismatch
     */
    public void applyInParameters(String[] params) throws SQLException {
        // The count is checked before the statement, so a count mismatch is reported even if
        // nothing is prepared yet.
        if (params.length != inParamMethods.size())
            throw new SQLException("params mismatch: found "+params.length+", required "+inParamMethods.size());
        if (statement == null)
            throw new IllegalStateException("no statement");
        try {
            Method m = null;
            Object[] args = new Object[2];
            Class type = null;
            for (int i = 0; i < params.length; i++) {
                m = (Method) inParamMethods.get(i);
                // JDBC parameter indexes start at 1.
                args[0] = new Integer(i+1);
                // The setter's second parameter type, such as int for setInt, is the target type
                // of the String conversion.
                type = m.getParameterTypes()[1];
                args[1] = StringConverter.convert(params[i], type);
                m.invoke(statement, args);
            }
        } catch (IllegalAccessException iae) {
            throw new RuntimeException("internal error: " + iae);
        } catch (InvocationTargetException ite) {
            // An SQLException from the driver passes through unchanged. Any other cause becomes an
            // SQLException.
            Throwable t = ite.getTargetException();
            if (t instanceof SQLException)
                throw (SQLException) t;
            throw new SQLException("invalid params: " + t);
        }
        catch (RuntimeException re) {
            throw new SQLException("invalid params: " + re);
        }
    }

    /** return true if we're a query */
    public boolean isQuery() {
        return isQuery;
    }

    /** get the statement */
    public PreparedStatement getStatement() {
        return statement;
    }

    /** package private setter of isQuery */
    void setIsQuery(boolean isQuery) {
        this.isQuery = isQuery;
    }

    /** package private setter of statementString */
    void setStatementString(String stmtStr) {
        this.stmtStr = stmtStr;
    }

    /** package private adder of in-parameter */
    void addInParameterMethod(Method inParamMethod) {
        inParamMethods.add(inParamMethod);
    }

    public String toString() {
        return stmtStr;
    }
}
