/*
 * Starts a StandInServer over a fresh plugins folder before each test, feeds it console lines and
 * ticks, and checks the printed lines. Each test covers one behaviour of the five commands, the
 * move and quit listeners, or the settings read from config.yml. run clears the captured output
 * first, so each check sees only what its own lines and ticks printed. restart rewrites the config
 * and builds a new server object, so listeners and tasks of the old one go with it while static
 * plug-in state stays.
 */
package me.allano.tpaplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.UnaryOperator;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Drives the plug-in as the stand-in server loads it from plugin.yml. The request maps and
 * cooldowns are static, so each test has players of its own names.
 */
class TPAplusTest {
    /**
     * JUnit makes a new empty folder for each test, so every start copies the default config.yml
     * afresh.
     */
    @TempDir
    File plugins;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private StandInServer server;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(new PrintStream(output, true, StandardCharsets.UTF_8), plugins);
        server.start();
    }

    /** Edits plugins/TPAplus/config.yml and starts the server again, as an operator would. */
    private void restart(UnaryOperator<String> edit) throws Exception {
        Path config = plugins.toPath().resolve("TPAplus/config.yml");
        // replace does nothing when its text is absent, so each edit must match the default
        // config.yml exactly or the test runs with unchanged settings.
        Files.writeString(config, edit.apply(Files.readString(config)));
        // The old plug-in is disabled first; start then builds a new server whose plug-in reads
        // the edited file on its first getConfig.
        server.stop();
        start();
    }

    /** Runs the console lines, then advances the given ticks; returns what was printed. */
    private String run(int ticks, String... lines) {
        // Dropping earlier output keeps assertFalse checks from seeing lines of previous calls.
        output.reset();
        for (String line : lines) {
            server.run(line);
        }
        // All lines run within the same tick, before any time passes; with ticks 0 no scheduled
        // task can fire.
        server.tick(ticks);
        return output.toString(StandardCharsets.UTF_8);
    }

    private static void assertLines(String out, String... lines) {
        for (String line : lines) {
            // Requiring the line separator after the text stops an expected line from matching the
            // start of a longer printed one.
            assertTrue(out.contains(line + System.lineSeparator()), () -> "missing \"" + line + "\" in:\n" + out);
        }
    }

    @Test
    void startWritesTheConfigAndBindsEveryCommand() {
        assertTrue(new File(plugins, "TPAplus/config.yml").isFile());
        // A command declared in plugin.yml but never bound prints nothing, so each usage line
        // proves its executor was set; the wrong argument counts reach every usage branch.
        assertLines(run(0, "join s1", "s1 /tpa", "s1 /tpahere", "s1 /tpaaccept a b", "s1 /tpadeny a b", "s1 /tpacancel"),
                "[s1] Usage: /tpa <player>", "[s1] Usage: /tpahere <player>", "[s1] Usage: /tpaaccept [player]",
                "[s1] Usage: /tpadeny [player]", "[s1] Usage: /tpacancel <player>");
    }

    @Test
    void tpaIsSentThenExpires() {
        assertLines(run(0, "join a2", "join b2", "a2 /tpa b2"),
                "[a2] Request sent to b2.", "[b2] a2 wants to teleport to you.", "[b2] Type /tpaaccept or /tpadeny.");
        // Nothing prints for 1199 ticks and the expiry lines come on the next tick, so a request
        // lasts exactly 1200 ticks, 60 seconds at 20 ticks a second.
        assertEquals("", run(1199));
        assertLines(run(1), "[a2] Your request to b2 has expired.", "[b2] The request from a2 has expired.");
    }

    @Test
    void tpahereIsSentThenExpires() {
        assertLines(run(0, "join a3", "join b3", "a3 /tpahere b3"),
                "[a3] Tpahere request sent to b3.", "[b3] a3 asks you to teleport to them.");
        assertLines(run(1200), "[a3] Your tpahere request to b3 has expired.", "[b3] The tpahere request from a3 has expired.");
    }

    @Test
    void tpaacceptMovesTheRequesterToTheAccepterAfterTheDelay() {
        // After 59 ticks the accept has printed but no teleport has run, and the accepter b4 has
        // moved without cancelling anything.
        assertLines(run(59, "join a4", "join b4", "a4 /tpa b4", "b4 /tpaaccept", "move b4 10 64 0"),
                "[a4] b4 accepted the request from a4. Do not move until you are teleported.", "[b4] b4 accepted the request from a4.");
        // Tick 60 fires the 3 second delay; a4 lands at 10 64 0, where b4 moved after accepting,
        // so the destination is taken when the teleport fires.
        assertLines(run(1), "* a4 teleported to world 10.0 64.0 0.0", "[a4] You were teleported.", "[b4] The other player was teleported to you.");
        assertLines(run(0, "b4 /tpaaccept", "b4 /tpaaccept nobody"), "[b4] You have no pending request.", "[b4] That player is not online.");
    }

    @Test
    void tpadenyDeniesOneRequesterOrDropsAll() {
        assertLines(run(0, "join a5", "join b5", "join c5", "a5 /tpa c5", "b5 /tpa c5", "c5 /tpadeny a5"),
                "[a5] c5 denied your request.", "[c5] You denied the request from a5.");
        // The bare /tpadeny drops b5's request without telling b5, so the following /tpaaccept
        // finds nothing; endsWith shows the last /tpadeny a5 also finds nothing.
        String out = run(0, "c5 /tpadeny", "c5 /tpaaccept", "c5 /tpadeny c5", "c5 /tpadeny a5");
        assertFalse(out.contains("[b5]"));
        assertLines(out, "[c5] You have no pending request.", "[c5] You cannot deny yourself.");
        assertTrue(out.endsWith("[c5] You have no pending request." + System.lineSeparator()));
    }

    @Test
    void tpacancelWithdrawsOnesOwnRequest() {
        assertLines(run(0, "join a6", "join b6", "a6 /tpa b6", "a6 /tpacancel b6"),
                "[a6] You cancelled your request to b6.", "[b6] a6 cancelled their request to you.");
        // After the cancel, b6 has nothing left to accept and a second cancel finds no request.
        assertLines(run(0, "a6 /tpacancel b6", "a6 /tpacancel a6", "a6 /tpacancel nobody", "b6 /tpaaccept"),
                "[a6] You have no pending request to b6.", "[a6] You cannot cancel a request to yourself.",
                "[a6] That player is not online.", "[b6] You have no pending request.");
    }

    @Test
    void movingSidewaysCancelsThePendingTeleport() {
        // b7 stands at 5 64 5, so a teleport would be visible; a7 only changes z from 0 to 1, and
        // that alone cancels it.
        String out = run(60, "join a7", "join b7 world 5 64 5", "a7 /tpa b7", "b7 /tpaaccept", "move a7 0 64 1");
        assertLines(out, "[a7] You moved, so the teleport was cancelled.");
        assertFalse(out.contains("* a7 teleported"));
    }

    @Test
    void turningOrRisingDoesNotCancel() {
        // Moving to the same spot and then only up from y 64 to 80 leaves the teleport to run, in
        // contrast to the z change above.
        assertLines(run(60, "join a7r", "join b7r world 5 64 5", "a7r /tpa b7r", "b7r /tpaaccept", "move a7r 0 64 0", "move a7r 0 80 0"),
                "* a7r teleported to world 5.0 64.0 5.0");
    }

    @Test
    void leavingTellsTheRequestersAndDropsTheRequests() {
        // c8 is the target of both a tpa and a tpahere, and each requester is told.
        assertLines(run(0, "join a8", "join b8", "join c8", "a8 /tpa c8", "b8 /tpahere c8", "quit c8"),
                "[a8] c8 left the server, so your request was dropped.", "[b8] c8 left the server, so your request was dropped.");
        // Rejoining under the same name gives the same UUID, yet no request is left, so they were
        // removed and not just announced.
        assertLines(run(0, "join c8", "c8 /tpaaccept"), "[c8] You have no pending request.");
    }

    @Test
    void editedSettingsAndMessagesAreFollowedAfterARestart() throws Exception {
        // The new message uses an & colour code, two world placeholders and a backslash-n. YAML
        // single quotes keep the backslash-n as two characters, so the plug-in itself turns it
        // into the line break seen below.
        restart(config -> config.replace("allow_cross_world: false", "allow_cross_world: true")
                .replace("teleport_delay: 3", "teleport_delay: 1")
                .replace("request_sent: 'Request sent to {target}.'", "request_sent: '&aAsked {target} in {target_world}\\nfrom {player_world}'"));
        // With teleport_delay 1, nothing has teleported after 19 ticks; the cross-world request to
        // b9 in nether is accepted and sent as two lines.
        assertLines(run(19, "join a9", "join b9 nether 1 2 3", "a9 /tpa b9", "b9 /tpaaccept"),
                "[a9] \u00A7aAsked b9 in nether", "[a9] from world");
        // Tick 20 fires the one second delay.
        assertLines(run(1), "* a9 teleported to nether 1.0 2.0 3.0");
    }

    @Test
    void cooldownIsSetOnlyBySentRequestsAndARepeatIsRefused() throws InterruptedException {
        // The refused request to oneself sets no cooldown, so /tpa b10 goes through; the /tpahere
        // right after it is refused.
        String out = run(0, "join a10", "join b10", "a10 /tpa a10", "a10 /tpa b10", "a10 /tpahere b10");
        assertLines(out, "[a10] You cannot send a request to yourself.", "[a10] Request sent to b10.");
        // The regex allows 4 or 5, since the remaining time can drop below 5 seconds before the
        // message is built.
        assertTrue(out.matches("(?s).*\\[a10] Please wait [45] more seconds: requests have a 5 second cooldown\\.\\R"), out);
        // The cooldown is measured in real time, not ticks, so the test sleeps.
        Thread.sleep(5000);
        // No ticks have passed, so the first request to b10 is still pending and a repeat is
        // refused even with the cooldown over.
        assertLines(run(0, "a10 /tpa b10"), "[a10] You already sent a request to b10.");
    }

    @Test
    void anotherWorldIsRefusedUnlessAllowed() {
        // allow_cross_world is false by default; tpa and tpahere refuse the other world with
        // different texts.
        assertLines(run(0, "join a11", "join b11 nether 0 64 0", "a11 /tpa b11", "a11 /tpahere b11"),
                "[a11] b11 is in nether and you are in world.",
                "[a11] you can't teleport this player because your not in the same world");
    }

    @Test
    void consoleAndUnknownNamesAreRefused() {
        // The two commands word the console refusal differently, and the unknown-name texts differ
        // between commands, so both wordings are checked.
        assertLines(run(0, "join a12", "console /tpa a12", "console /tpahere a12", "a12 /tpa nobody", "a12 /tpahere nobody", "a12 /tpadeny nobody"),
                "[console] \u00A7cOnly players can use this command.", "[console] \u00A7cYou need to be a player to use this command.",
                "[a12] That player is not online.", "[a12] \u00A7cThe specified player could not be found.");
    }

    @Test
    void tpahereIsFoundBesideTpaAndMovesTheAccepterToTheRequester() {
        // c13 holds three requests: a tpa from b13 and tpaheres from a13 and d13. Naming a13 picks
        // that tpahere among them.
        String out = run(0, "join a13", "join b13", "join c13 world 10 64 0", "join d13", "b13 /tpa c13",
                "a13 /tpahere c13", "d13 /tpahere c13", "c13 /tpadeny d13", "c13 /tpaaccept a13");
        assertLines(out, "[d13] c13 denied your request.",
                "[c13] c13 accepted the request from a13. Do not move until you are teleported.", "[a13] c13 accepted the request from a13.");
        // For a tpahere the accepter c13 is moved, so a13 moving to 1 64 1 during the delay does
        // not cancel, and c13 lands there rather than at a13's old spot.
        assertLines(run(60, "move a13 1 64 1"), "* c13 teleported to world 1.0 64.0 1.0", "[c13] You were teleported.",
                "[a13] The other player was teleported to you.");
    }

    @Test
    void expiryOfAHandledRequestSaysNothing() {
        run(0, "join a14", "join b14", "join c14", "a14 /tpa c14", "b14 /tpahere c14", "c14 /tpadeny a14", "c14 /tpadeny b14");
        // Both requests were denied before their 1200 ticks ran out, so the expiry tasks that
        // still fire must stay silent.
        assertFalse(run(1200).contains("expired"));
    }

    @Test
    void aPlayerGoneWhenTheTeleportFiresIsNotMoved() {
        // In the first teleport the player to be moved quits; in the second the accepter quits.
        // Neither teleport may run.
        String out = run(60, "join a15", "join b15", "join c15", "join d15", "a15 /tpa b15", "b15 /tpaaccept", "quit a15",
                "c15 /tpa d15", "d15 /tpaaccept", "quit d15");
        assertFalse(out.contains("* "));
        assertLines(out, "[c15] The teleport was cancelled: a player is no longer online.");
    }

    @Test
    void aMessageMissingFromTheConfigShowsAnError() throws Exception {
        // Removes the whole line with its indent and line feed, so config.yml must use line-feed
        // endings; the lookup then falls back to the red error text.
        restart(config -> config.replace("    cannot_tpa_yourself: 'You cannot send a request to yourself.'\n", ""));
        assertLines(run(0, "join a16", "a16 /tpa a16"), "[a16] \u00A7cError: Missing message in config!");
    }
}
