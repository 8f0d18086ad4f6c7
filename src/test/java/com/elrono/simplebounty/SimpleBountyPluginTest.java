/*
 * Runs the plugin end to end through StandInServer: each test may write a config into a fresh
 * temporary folder, loads the compiled classes, types console lines for joins, kills, deaths and
 * commands, advances ticks, then checks the printed text or the stored rows. All output goes into
 * one buffer, and printed() hands back only what was added since its last call, so each check sees
 * just the effect of its own lines. A restart is a stop line followed by another start on the same
 * folder, which reopens the same database.
 */
package com.elrono.simplebounty;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrono.simplebounty.api.BountyAPI;
import com.elrono.simplebounty.data.BountyEntry;
import com.elrono.simplebounty.storage.H2Storage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.StandInServer;

/** Each job driven as the stand-in server drives it: console lines, player events and ticks. */
class SimpleBountyPluginTest {

    /**
     * Given on join lines so players can be found by a fixed uuid instead of the one derived from
     * the name.
     */
    private static final String OLD_UUID = "00000000-0000-0000-0000-00000000000a";
    /** Shares the old uuid's bin in the plugin's player map. */
    private static final String NEW_UUID = "00000000-0000-0000-0000-00000000001a";

    /**
     * JUnit gives each test its own folder, so no database or config is shared between tests.
     */
    @TempDir
    File dir;

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private StandInServer server;
    /**
     * How much of the output printed() has already handed out.
     */
    private int seen;

    /** Starts the server on the plugin's classes, after writing these lines as its config.yml when given. */
    private void start(String... config) throws Exception {
        // With no lines nothing is written, and the plugin's own default config applies, which the
        // first test checks appears.
        if (config.length > 0) {
            File folder = new File(dir, "plugins/SimpleBounty");
            folder.mkdirs();
            Files.write(new File(folder, "config.yml").toPath(), List.of(config));
        }
        // Each start builds a new server, which also replaces the one the static Bukkit calls
        // reach.
        server = new StandInServer(dir, new PrintStream(output, true, UTF_8));
        server.load(new File("target/classes"));
    }

    /** What the server printed since the last call. */
    private String printed() {
        String all = output.toString(UTF_8);
        // With 120 characters printed and seen at 100, this returns the last 20 and sets seen to
        // 120.
        String fresh = all.substring(seen);
        seen = all.length();
        return fresh;
    }

    private String run(String... lines) {
        for (String line : lines) {
            server.console(line);
        }
        return printed();
    }

    private String tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
        return printed();
    }

    private void assertBounty(String player, long expected) {
        // Matching up to the line end keeps an expected 5 from also matching a printed 50.
        assertTrue(run("as " + player + " bounty").contains("Your current bounty: " + expected + System.lineSeparator()));
    }

    private static H2Storage storage() {
        // Reaches the running plugin's storage through the API's static accessor, around the
        // commands.
        return BountyAPI.getSimpleBountyPlugin().getStorage();
    }

    @Test
    void enableWritesTheConfigRegistersTheCommandsAndLogs() throws Exception {
        start();
        assertTrue(printed().contains("[SimpleBounty] SimpleBounty v1.0.0 enabled!"));
        assertTrue(new File(dir, "plugins/SimpleBounty/config.yml").isFile());
        assertTrue(run("bounty").contains("This command can only be used by players."));
        assertTrue(run("bountyadmin").contains("Usage: /bountyadmin"));
    }

    @Test
    void bountiesSurviveARestartAndStorageRanksThem() throws Exception {
        start();
        // After stop, start on the same folder reopens the saved rows; Carl's 10 falls outside the
        // top two.
        run("bountyadmin set Alice 70", "bountyadmin set Bob 90", "bountyadmin set Carl 10", "stop");
        start();
        assertEquals(List.of("Bob", "Alice"),
                storage().getTopBounties(2).stream().map(BountyEntry::getPlayerName).toList());
        run("join Alice");
        assertBounty("Alice", 70);
    }

    @Test
    void newPlayerSeesTheStartingBounty() throws Exception {
        start();
        run("join Alice");
        assertBounty("Alice", 50);
    }

    @Test
    void adminChangesOnlineOfflineAndUnseenPlayers() throws Exception {
        start();
        run("join Alice", "join Bob", "quit Bob");
        assertTrue(run("bountyadmin add Alice 25").contains("Added 25 bounty to Alice!"));
        // Bob is offline when changed and Zed has never joined; removing 80 from Bob's 50 ends at
        // 0, not below.
        run("bountyadmin remove Bob 80", "bountyadmin set Zed 70", "join Bob", "join Zed");
        assertBounty("Alice", 75);
        assertBounty("Bob", 0);
        assertBounty("Zed", 70);
    }

    @Test
    void adminRefusesBadInputAndPlayersWithoutPermission() throws Exception {
        start();
        run("join Alice");
        assertTrue(run("bountyadmin add Alice").contains("Usage: /bountyadmin"));
        assertTrue(run("bountyadmin give Alice 5").contains("Usage: /bountyadmin"));
        assertTrue(run("bountyadmin add Alice ten").contains("Invalid amount!"));
        assertTrue(run("bountyadmin add Alice -5").contains("Invalid amount!"));
        // A player lacks the admin permission, as StandInServer grants only permissions whose
        // plugin.yml default is true.
        assertTrue(run("as Alice bountyadmin add Alice 5").contains("You do not have permission"));
        // None of the refused commands changed the starting 50.
        assertBounty("Alice", 50);
    }

    @Test
    void joinUnderANewUuidMovesTheRecordStoredUnderTheName() throws Exception {
        start();
        // Alice is saved under the old uuid, then joins as alice under the new one; her 80 must
        // move to the new uuid and leave no row under the old.
        run("join Alice " + OLD_UUID, "bountyadmin set Alice 80", "quit Alice", "join alice " + NEW_UUID);
        assertNotNull(BountyAPI.getSimpleBountyPlugin().getBountyManager().getLoadedPlayer(UUID.fromString(NEW_UUID)));
        assertBounty("alice", 80);
        assertNull(storage().loadPlayer(UUID.fromString(OLD_UUID)));
        run("stop");
        start();
        printed();
        // The empty output shows the join under the old uuid after a restart printed no error.
        assertEquals("", run("join Alice " + OLD_UUID));
        assertBounty("Alice", 80);
    }

    @Test
    void quitSavesThePlayer() throws Exception {
        start();
        run("join Alice " + OLD_UUID);
        // Deleting the row while Alice is online means the row read after the quit was written by
        // the quit.
        storage().deletePlayer(UUID.fromString(OLD_UUID));
        run("quit Alice");
        assertEquals(50, storage().loadPlayer(UUID.fromString(OLD_UUID)).getBounty());
    }

    @Test
    void pvpKillMovesTheRewardShareToTheKiller() throws Exception {
        start();
        // With Bob at 300 and the 20 percent kill reward, 60 moves: Alice 50 + 60 = 110, Bob 300 -
        // 60 = 240.
        run("join Alice", "join Bob", "bountyadmin set Bob 300");
        // The killer is named first, then the victim.
        String said = run("kill Alice Bob");
        assertTrue(said.contains("[Alice] SimpleBounty » You received 60 points for killing Bob!"));
        assertTrue(said.contains("[Bob] SimpleBounty » You lost 60 bounty points to Alice!"));
        assertBounty("Alice", 110);
        assertBounty("Bob", 240);
    }

    @Test
    void naturalDeathAndSelfKillCostTheLossShareAndAnEmptyBountyNothing() throws Exception {
        start();
        run("join Alice", "bountyadmin set Alice 500");
        // At 500 a natural death costs 10; a self kill also costs the loss share, and after both
        // the shown bounty is 480.
        assertTrue(run("die Alice").contains("[Alice] SimpleBounty » You lost 10 bounty due to a natural death!"));
        run("kill Alice Alice");
        assertBounty("Alice", 480);
        run("bountyadmin set Alice 0");
        // At 0 there is nothing to lose, so nothing is printed.
        assertEquals("", run("die Alice"));
    }

    @Test
    void increasesGoToOnlinePlayersAboveTheThresholdOrWithAnEgg() throws Exception {
        // Intervals of 0 let each per-player job act on its first check; decay is off so Idle
        // keeps 50.
        start("bounty-increase-threshold: 100", "bounty-increase-interval-minutes: 0",
                "dragon-egg-interval-minutes: 0", "lose-points-on-inactivity: false");
        run("join Rich", "join Egg", "join Idle", "join Gone", "bountyadmin set Rich 200",
                "bountyadmin set Gone 500", "give Egg dragon_egg", "quit Gone");
        // 20 ticks run the one-second task once.
        tick(20);
        run("join Gone");
        // One run adds 3 to Rich's 200 and 10 to Egg's 50; Idle is under the threshold without an
        // egg, and Gone was offline during the run.
        assertBounty("Rich", 203);
        assertBounty("Egg", 60);
        assertBounty("Idle", 50);
        assertBounty("Gone", 500);
    }

    @Test
    void inactivePlayersDecayUntilTheTasksStop() throws Exception {
        start("inactivity-decay-start-minutes: 0", "inactivity-decay-interval-minutes: 0");
        run("join Idle");
        // One second takes one step of 1.0 off the starting 50.
        assertTrue(tick(20).contains("[Idle] SimpleBounty » Your bounty decreased by 1.0 due to inactivity!"));
        assertBounty("Idle", 49);
        run("stop");
        // StandInServer keeps running tasks after stop, so silence here shows the plugin cancelled
        // its own.
        assertEquals("", tick(40));
    }

    @Test
    void broadcastListsTheTopBountiesWithTheirKillRewardEachInterval() throws Exception {
        start("bounty-message-interval-minutes: 1");
        run("bountyadmin set Alice 300", "bountyadmin set Bob 1000", "join Carl");
        // A one-minute interval first runs the broadcast at tick 1200, 60 seconds of 20 ticks.
        assertEquals("", tick(1199));
        // Each reward is 20 percent of the bounty: 1000 gives 200, 300 gives 60, Carl's starting
        // 50 gives 10.
        assertTrue(tick(1).contains(String.join(System.lineSeparator(),
                "[broadcast] 1. Bob - 1000 points (200 if killed)",
                "[broadcast] 2. Alice - 300 points (60 if killed)",
                "[broadcast] 3. Carl - 50 points (10 if killed)")));
    }

    @Test
    void anotherPluginUsesTheApi() throws Exception {
        start();
        run("join Alice " + OLD_UUID, "join Bob " + NEW_UUID, "bountyadmin set Carl 500");
        BountyAPI api = BountyAPI.getSimpleBountyPlugin().getBountyAPI();
        Player alice = Bukkit.getPlayer(UUID.fromString(OLD_UUID));
        api.addBounty(alice, 10);
        // From 50, adding 10 gives 60, and the negative add and the zero remove leave 60, as
        // checked below; setting -50 leaves Bob at 0.
        api.addBounty(alice, -5);
        api.removeBounty(alice, 0);
        api.setBounty(Bukkit.getPlayer(UUID.fromString(NEW_UUID)), -50);
        assertEquals(60, api.getBounty(alice));
        assertEquals(0, api.getBounty(UUID.fromString(NEW_UUID), "Bob"));
        // Carl has never joined, so he is found by name and read from storage.
        assertEquals(500, api.getBounty(Bukkit.getOfflinePlayer("Carl")));
        // Carl's 500 leads Alice's 60; Bob's 0 is cut by the limit.
        assertEquals(List.of("Carl", "Alice"), api.getTopBounties(2).stream().map(BountyEntry::getPlayerName).toList());
        assertEquals(20, api.getKillRewardPercent());
        assertEquals(50, api.getStartingBounty());
    }
}
