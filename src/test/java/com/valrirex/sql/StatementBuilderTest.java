/*
 * Exercises StatementBuilder, which turns SQL with typed markers such as ?[int] or ?[IN:string]
 * into a DynamicStatement whose text has plain ? markers. One test runs against an in-memory H2
 * database: build, prepareStatement on a connection, applyInParameters with string values, then
 * execute through getStatement. The other test covers the error paths. These are applying values
 * to a statement that was never prepared, placeholders the builder rejects, and a driver that
 * throws while binding.
 */
package com.valrirex.sql;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.jupiter.api.Test;

class StatementBuilderTest {

    @Test
    void queryOnH2() throws Exception {
        // An H2 mem URL opens a database that lives only inside this JVM.
        try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:sbt")) {
            try (Statement st = conn.createStatement()) {
                st.execute("CREATE TABLE person(id INT, name VARCHAR(20))");
                st.execute("INSERT INTO person VALUES (1, 'ann'), (2, 'bob'), (3, 'bob')");
            }
            DynamicStatement ds = StatementBuilder.build(
                "SELECT id FROM person WHERE id > ?[int] AND name = ?[IN:string] ORDER BY id");
            assertTrue(ds.isQuery());
            // toString gives the SQL with each typed marker cut down to a bare ?.
            assertEquals("SELECT id FROM person WHERE id > ? AND name = ? ORDER BY id", ds.toString());
            ds.prepareStatement(conn);
            // Values are given as strings in marker order and converted to the declared types.
            // With id > 2 and name 'bob', only row 3 matches.
            ds.applyInParameters(new String[] {"2", "bob"});
            try (ResultSet rs = ds.getStatement().executeQuery()) {
                assertTrue(rs.next());
                assertEquals(3, rs.getInt(1));
                assertFalse(rs.next());
            }
            // wrong count and a value that does not fit its type
            assertThrows(SQLException.class, () -> ds.applyInParameters(new String[] {"2"}));
            assertThrows(SQLException.class, () -> ds.applyInParameters(new String[] {"two", "bob"}));

            DynamicStatement upd = StatementBuilder.build("UPDATE person SET name = ?[String] WHERE id = ?[long]");
            assertFalse(upd.isQuery());
            upd.prepareStatement(conn);
            // "cy" binds to the String marker and "1" is converted to long. Exactly one row has id
            // 1, so executeUpdate returns 1.
            upd.applyInParameters(new String[] {"cy", "1"});
            assertEquals(1, upd.getStatement().executeUpdate());
        }
    }

    @Test
    void parameterTypesAndErrors() throws Exception {
        DynamicStatement ds = StatementBuilder.build("SELECT a FROM t WHERE b = ?[OUT:int] AND c = ?[double]");
        // This statement was never prepared, and applying values to it throws
        // IllegalStateException rather than SQLException.
        assertThrows(IllegalStateException.class, () -> ds.applyInParameters(new String[] {"1.5"}));
        // Each string is refused by the builder for its own reason: INOUT mode, a date type, an
        // unclosed bracket and a call escape.
        String[] bad = {"SELECT a FROM t WHERE b = ?[INOUT:int]",
                        "SELECT a FROM t WHERE b = ?[date]",
                        "SELECT a FROM t WHERE b = ?[int",
                        "{call p(?[int])}"};
        for (int i = 0; i < bad.length; i++) {
            String s = bad[i];
            // s is a fresh local for each pass, so the lambda captures an effectively final value.
            // It also serves as the failure message.
            assertThrows(StatementException.class, () -> StatementBuilder.build(s), s);
        }
        // a driver that fails with an unchecked exception while binding
        PreparedStatement failing = (PreparedStatement) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {PreparedStatement.class}, (p, m, a) -> { throw new IllegalStateException("driver"); });
        DynamicStatement bound = StatementBuilder.build("SELECT a FROM t WHERE b = ?[int]");
        // The connection proxy returns the failing statement for every call, so prepareStatement
        // ends up holding it.
        bound.prepareStatement((Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {Connection.class}, (p, m, a) -> failing));
        // The unchecked IllegalStateException thrown by the driver while binding must reach the
        // caller as SQLException.
        assertThrows(SQLException.class, () -> bound.applyInParameters(new String[] {"1"}));
    }
}
