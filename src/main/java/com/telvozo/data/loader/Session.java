/*
 * Wraps one JDBC connection, opened in the constructor, and runs parameterised SQL on it. list,
 * find, exec and insert each build their statement through prepare, and query rows are turned into
 * values by the caller's SerializerRead reading through ResultSetRead. Every SQLException from
 * these calls comes back as BasicException. begin switches to manual commit, and commit or
 * rollback end that block and turn automatic commit back on.
 */
package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * JDBC session on the POS database: one connection, plain statements.
 */
public class Session {

    /**
     * Shared by every call on this session and by whoever takes it from getConnection; close ends
     * it for all of them.
     */
    private final Connection connection;

    public Session(String url, String user, String password) throws BasicException {
        try {
            connection = DriverManager.getConnection(url, user, password);
        } catch (SQLException ex) {
            throw new BasicException(ex.getMessage(), ex);
        }
    }

    public Connection getConnection() {
        return connection;
    }

    public void begin() throws SQLException {
        connection.setAutoCommit(false);
    }

    public void commit() throws SQLException {
        // A commit that throws skips the next line, so the connection then stays in manual commit
        // mode.
        connection.commit();
        connection.setAutoCommit(true);
    }

    public void rollback() throws SQLException {
        connection.rollback();
        connection.setAutoCommit(true);
    }

    /**
     * Errors on closing are swallowed, so a second call does not throw.
     */
    public void close() {
        try {
            connection.close();
        } catch (SQLException ex) {
            // already closed
        }
    }

    /**
     * Returns one element per row, in result order; an empty result gives an empty list, never
     * null.
     */
    public List list(String sql, SerializerRead sr, Object... params) throws BasicException {
        // The statement and result set close when the block ends, so the DataRead is only valid
        // during readValues.
        try (PreparedStatement ps = prepare(sql, false, params); ResultSet rs = ps.executeQuery()) {
            List<Object> result = new ArrayList<>();
            DataRead dr = new ResultSetRead(rs);
            while (rs.next()) {
                result.add(sr.readValues(dr));
            }
            return result;
        } catch (SQLException ex) {
            throw new BasicException(ex.getMessage(), ex);
        }
    }

    /**
     * Runs the whole query and keeps the first element, so null means either no row or a first row
     * that sr turned into null.
     */
    public Object find(String sql, SerializerRead sr, Object... params) throws BasicException {
        List result = list(sql, sr, params);
        return result.isEmpty() ? null : result.get(0);
    }

    public int exec(String sql, Object... params) throws BasicException {
        try (PreparedStatement ps = prepare(sql, false, params)) {
            return ps.executeUpdate();
        } catch (SQLException ex) {
            throw new BasicException(ex.getMessage(), ex);
        }
    }

    /**
     * Returns the first column of the first generated-key row as an int, or -1 when the driver
     * reports no key.
     */
    public int insert(String sql, Object... params) throws BasicException {
        try (PreparedStatement ps = prepare(sql, true, params)) {
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                return keys.next() ? keys.getInt(1) : -1;
            }
        } catch (SQLException ex) {
            throw new BasicException(ex.getMessage(), ex);
        }
    }

    /**
     * Parameters bind from index 1, so params[0] fills the first ?.
     */
    private PreparedStatement prepare(String sql, boolean keys, Object... params) throws SQLException {
        PreparedStatement ps = keys ? connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS) : connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            // Any java.util.Date, including its java.sql.Date and Timestamp subclasses, is bound
            // as a Timestamp of the same instant.
            Object param = params[i] instanceof Date ? new Timestamp(((Date) params[i]).getTime()) : params[i];
            ps.setObject(i + 1, param);
        }
        return ps;
    }

    private static class ResultSetRead implements DataRead {

        private final ResultSet rs;

        ResultSetRead(ResultSet rs) {
            this.rs = rs;
        }

        private <T> T read(int columnIndex, Class<T> type) throws BasicException {
            try {
                T value = rs.getObject(columnIndex, type);
                // wasNull is checked after the read so an SQL NULL gives null even when the driver
                // returns a default such as 0 or false.
                return rs.wasNull() ? null : value;
            } catch (SQLException ex) {
                throw new BasicException(ex.getMessage(), ex);
            }
        }

        @Override
        public Integer getInt(int columnIndex) throws BasicException {
            return read(columnIndex, Integer.class);
        }

        @Override
        public String getString(int columnIndex) throws BasicException {
            return read(columnIndex, String.class);
        }

        @Override
        public Double getDouble(int columnIndex) throws BasicException {
            return read(columnIndex, Double.class);
        }

        @Override
        public Boolean getBoolean(int columnIndex) throws BasicException {
            return read(columnIndex, Boolean.class);
        }

        @Override
        public Date getTimestamp(int columnIndex) throws BasicException {
            Timestamp value = read(columnIndex, Timestamp.class);
            // The Timestamp becomes a plain Date with the same milliseconds, so callers never
            // receive the SQL subclass.
            return value == null ? null : new Date(value.getTime());
        }

        @Override
        public byte[] getBytes(int columnIndex) throws BasicException {
            return read(columnIndex, byte[].class);
        }

        @Override
        public Object getObject(int columnIndex) throws BasicException {
            return read(columnIndex, Object.class);
        }
    }
}
