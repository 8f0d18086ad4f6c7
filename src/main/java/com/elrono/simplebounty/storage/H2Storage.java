/*
 * Stores each player's name and bounty in one H2 table, using a connection the constructor opens
 * once and every later method reuses until close. Reads turn rows into a BountyEntry, a UUID or a
 * list. Writes insert-or-update or delete a row by uuid. The uuid is always passed as its dashed
 * text form.
 */
package com.elrono.simplebounty.storage;

import com.elrono.simplebounty.SimpleBountyPlugin;
import com.elrono.simplebounty.data.BountyEntry;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Keeps one row per player, keyed by UUID, in an H2 database file in the plugin's data folder. A
 * failed statement is logged and answered with null or an empty list.
 */
public class H2Storage {

    private final SimpleBountyPlugin plugin;
    /**
     * Set once by the constructor and shared by every statement below; close releases it.
     */
    private Connection connection;

    public H2Storage(SimpleBountyPlugin plugin) {
        this.plugin = plugin;
        try {
            // DriverManager only finds drivers on the server's own class path; loading the class
            // from the plugin's class loader registers the bundled driver.
            Class.forName("org.h2.Driver");
            // The URL ends in the absolute path of a base name, bounties, in the plugin's data
            // folder; H2 adds its own file suffix to that name.
            connection = DriverManager.getConnection(
                    "jdbc:h2:" + new File(plugin.getDataFolder(), "bounties").getAbsolutePath());
            try (Statement statement = connection.createStatement()) {
                // IF NOT EXISTS lets each start reuse the rows written before a restart; 36
                // characters fit the text UUID.toString gives.
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS bounties ("
                        + "uuid VARCHAR(36) PRIMARY KEY, name VARCHAR NOT NULL, bounty DOUBLE NOT NULL)");
            }
        } catch (ClassNotFoundException | SQLException e) {
            // Only logged, so the constructor returns normally whether or not the database opened.
            plugin.getLogger().severe("Could not open the bounty database: " + e);
        }
    }

    public BountyEntry loadPlayer(UUID uuid) {
        try (PreparedStatement statement = connection.prepareStatement(
                "SELECT name, bounty FROM bounties WHERE uuid = ?")) {
            statement.setString(1, uuid.toString());
            try (ResultSet result = statement.executeQuery()) {
                // The primary key allows at most one row; no row gives null, as a failed query
                // does.
                return result.next() ? new BountyEntry(uuid, result.getString(1), result.getDouble(2)) : null;
            }
        } catch (SQLException e) {
            report(e);
            return null;
        }
    }

    /**
     * Matches the name without regard to case, as the manager's cache does.
     */
    public UUID findPlayerByName(String name) {
        try (PreparedStatement statement = connection.prepareStatement(
                "SELECT uuid FROM bounties WHERE LOWER(name) = LOWER(?) LIMIT 1")) {
            statement.setString(1, name);
            try (ResultSet result = statement.executeQuery()) {
                return result.next() ? UUID.fromString(result.getString(1)) : null;
            }
        } catch (SQLException e) {
            report(e);
            return null;
        }
    }

    public void savePlayer(UUID uuid, String name, double bounty) {
        try (PreparedStatement statement = connection.prepareStatement(
                "MERGE INTO bounties (uuid, name, bounty) KEY (uuid) VALUES (?, ?, ?)")) {
            statement.setString(1, uuid.toString());
            statement.setString(2, name);
            statement.setDouble(3, bounty);
            statement.executeUpdate();
        } catch (SQLException e) {
            report(e);
        }
    }

    public void deletePlayer(UUID uuid) {
        try (PreparedStatement statement = connection.prepareStatement("DELETE FROM bounties WHERE uuid = ?")) {
            statement.setString(1, uuid.toString());
            // An absent uuid deletes nothing and is not reported.
            statement.executeUpdate();
        } catch (SQLException e) {
            report(e);
        }
    }

    public List<BountyEntry> getTopBounties(int limit) {
        List<BountyEntry> top = new ArrayList<>();
        try (PreparedStatement statement = connection.prepareStatement(
                "SELECT uuid, name, bounty FROM bounties ORDER BY bounty DESC LIMIT ?")) {
            statement.setInt(1, limit);
            try (ResultSet result = statement.executeQuery()) {
                while (result.next()) {
                    top.add(new BountyEntry(UUID.fromString(result.getString(1)), result.getString(2),
                            result.getDouble(3)));
                }
            }
        } catch (SQLException e) {
            // Rows read before a failure stay in the list, which is returned possibly empty but
            // never null.
            report(e);
        }
        return top;
    }

    public void close() {
        try {
            // The constructor leaves this null when the driver or the connection could not be got.
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            report(e);
        }
    }

    private void report(SQLException e) {
        // Only the message is logged, without the stack trace.
        plugin.getLogger().severe("Bounty database error: " + e.getMessage());
    }
}
