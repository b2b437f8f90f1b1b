/*
 * Integration tests that drive the JSON command port of a launched server process and check each
 * reply's ret_code and fields. One server with players Alice and Bob is started before all tests
 * and shared by the read-only and message tests. Tests that stop, restart or change launch
 * arguments start a server of their own in a fresh folder. launch writes the port, starts the
 * process and calls await, which polls USAGE until it succeeds. send writes a command and returns
 * the reply's args object.
 */
package net.weltabex.jsonmanage.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.minecraft.server.MinecraftServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Each job through the launcher started as a child process in a folder of its own, with the port
 * written in its config/JSONManage.cfg, and JSON sent over a socket. START and RESTART leave the
 * process they ran in waiting on the new one, so every process started here is ended at the end.
 */
public class JSONManageTest
{
    /**
     * Only a running server answers SUCCESS to USAGE, so the helpers also use it as their
     * readiness probe.
     */
    private static final String USAGE = "{\"command\":\"USAGE\"}";

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every process handle from launch, whether or not its server came up, so that endAll can end
     * it.
     */
    private static final List<Process> started = new ArrayList<Process>();

    /** The server most tests share: players Alice and Bob. */
    private static File dir;
    private static int port;

    @BeforeClass
    public static void startShared() throws Exception
    {
        // The folder holds the shared server's config, server.properties and console.log, which
        // the message tests read.
        dir = folder.newFolder();
        port = launch(dir, "-Dplayers=Alice,Bob");
    }

    @AfterClass
    public static void endAll()
    {
        for(Process p : started)
        {
            // Descendants are looked up through the live parent, so they must be ended before it;
            // once the parent is gone, a relaunched child no longer traces back to it.
            p.descendants().forEach(ProcessHandle::destroyForcibly);
            p.destroyForcibly();
        }
    }

    @Test
    public void usage() throws Exception
    {
        JsonObject a = send(port, USAGE);
        assertEquals("SUCCESS", a.get("ret_code").getAsString());
        // The memory figures must nest: max ≥ allocated ≥ free.
        assertTrue(a.get("maxMemory").getAsLong() >= a.get("allocatedMemory").getAsLong());
        assertTrue(a.get("allocatedMemory").getAsLong() >= a.get("freeMemory").getAsLong());
    }

    @Test
    public void getPlayers() throws Exception
    {
        // a command that comes in two parts
        JsonObject a = send(port, "{\"command\":\"GET_", "PLAYERS\"}");
        // The names keep the order given in -Dplayers.
        assertEquals("[\"Alice\",\"Bob\"]", a.get("players").toString());
    }

    @Test
    public void singleMessage() throws Exception
    {
        assertEquals("SUCCESS", retCode(port, message("Alice", "hello Alice")));
        // The player prints "[to " + name + "] " + text, so the reply to Alice shows up with the
        // "[JSON->Alice]: " prefix before the message.
        assertTrue(console(dir).contains("[to Alice] [JSON->Alice]: hello Alice"));

        // An unknown player and an empty message fail with different reasons.
        JsonObject a = send(port, message("Carol", "hello"));
        assertEquals("FAILURE", a.get("ret_code").getAsString());
        assertEquals("PLAYER NOT FOUND", a.get("other").getAsString());

        a = send(port, message("Alice", ""));
        assertEquals("FAILURE", a.get("ret_code").getAsString());
        assertEquals("INVALID JSON COMMAND", a.get("other").getAsString());
    }

    @Test
    public void broadcastMessage() throws Exception
    {
        assertEquals("SUCCESS", retCode(port, "{\"command\":\"BROADCAST_MESSAGE\",\"args\":{\"message\":\"hello all\"}}"));
        assertTrue(console(dir).contains("[JSON]: hello all"));
    }

    @Test
    public void getMods() throws Exception
    {
        assertEquals("[\"JSONManage\"]", send(port, "{\"command\":\"GET_MODS\"}").get("mods").toString());
    }

    @Test
    public void getTps() throws Exception
    {
        JsonObject tps = send(port, "{\"command\":\"GET_TPS\"}").getAsJsonObject("tps_data");
        // One entry for each of the three dimension ids, 0, -1 and 1.
        assertEquals(3, tps.size());
        // the stand-in's ticks take next to no time
        for(String dimension : new String[] {"-1", "0", "1"})
            assertEquals("20.0", tps.get(dimension).getAsString());
    }

    @Test
    public void tpsIsComputedPerDimensionFromTickTimesAndCappedAt20()
    {
        // The constructor makes this object the static instance that func_71276_C returns in this
        // test JVM, so getTPS reads the tick times set here without any socket.
        MinecraftServer server = new MinecraftServer("", new String[0]);
        long[] slow = new long[100];
        // A 100,000,000 ns (100 ms) tick gives 1000 / 100 = 10 ticks a second. A 10 ms tick gives
        // 100, which is capped to 20.
        Arrays.fill(slow, 100000000L);
        long[] fast = new long[100];
        Arrays.fill(fast, 10000000L);
        server.worldTickTimes.put(-1, slow);
        server.worldTickTimes.put(0, fast);
        server.worldTickTimes.put(1, fast);

        HashMap<Integer, String> tps = CommandTable.getTPS(null).args.tps_data;
        assertEquals("10.0", tps.get(-1));
        assertEquals("20.0", tps.get(0));
    }

    @Test
    public void mcProperties() throws Exception
    {
        // A SET_MC_PROP followed by a GET_MC_PROP of the same key must give back the value just
        // written.
        assertEquals("SUCCESS", retCode(port, "{\"command\":\"SET_MC_PROP\",\"args\":{\"mc_property\":\"motd\",\"property_value\":\"Hello there\"}}"));
        JsonObject a = send(port, "{\"command\":\"GET_MC_PROP\",\"args\":{\"mc_property\":\"motd\"}}");
        assertEquals("SUCCESS", a.get("ret_code").getAsString());
        assertEquals("Hello there", a.get("property_value").getAsString());

        a = send(port, "{\"command\":\"GET_MC_PROP\",\"args\":{\"mc_property\":\"no-such-property\"}}");
        assertEquals("FAILURE", a.get("ret_code").getAsString());
        assertEquals("PROPERTY NOT FOUND", a.get("other").getAsString());
    }

    @Test
    public void getCmdArgs() throws Exception
    {
        // Each argument in the reply is followed by a space, so the trailing space shows that the
        // whole argument matched.
        assertTrue(send(port, "{\"command\":\"GET_CMD_ARGS\"}").get("cmd_args").getAsString().contains("-Dplayers=Alice,Bob "));
    }

    @Test
    public void malformedAndUnknownCommands() throws Exception
    {
        // A missing colon fails at parsing, while a well-formed but unknown command name fails at
        // lookup.
        assertEquals("MALFORMED JSON STRING", send(port, "{\"command\" \"USAGE\"}").get("other").getAsString());
        assertEquals("INVALID JSON COMMAND", send(port, "{\"command\":\"FLY\"}").get("other").getAsString());
    }

    @Test
    public void refusedCommandLeavesThePortAnswering() throws Exception
    {
        // START_SERVER on a running server is refused, but the port must go on serving later
        // commands, and the refusal is logged.
        assertEquals("INVALID STATE", send(port, "{\"command\":\"START_SERVER\"}").get("other").getAsString());
        assertEquals("SUCCESS", retCode(port, USAGE));
        assertTrue(console(dir).contains("Unable to execute Command: START_SERVER"));
    }

    @Test
    public void stopThenStart() throws Exception
    {
        // A server of its own, so that stopping it leaves the shared one running.
        int p = launch(folder.newFolder());
        assertEquals("SUCCESS", retCode(p, "{\"command\":\"STOP_SERVER\"}"));
        // Once the server is stopped, USAGE is refused, yet GET_MC_PROP still answers.
        assertEquals("INVALID STATE", send(p, USAGE).get("other").getAsString());
        assertEquals("SUCCESS", retCode(p, "{\"command\":\"GET_MC_PROP\",\"args\":{\"mc_property\":\"server-ip\"}}"));

        // START gets no reply, so the command is written and the socket closed without reading.
        sendOnly(p, "{\"command\":\"START_SERVER\"}");
        // only a running server runs USAGE: the new process
        await(p);
    }

    @Test
    public void stackSizesReplaceTheStartedOnesOnRestart() throws Exception
    {
        // The heap flags go before -cp in the child's command line, so they are the ones the first
        // run starts with.
        int p = launch(folder.newFolder(), "-Xmx200M", "-Xms16M");
        assertEquals("SUCCESS", retCode(p, "{\"command\":\"SET_MAX_STACK_SIZE\",\"args\":{\"max_stack_size\":\"300M\"}}"));
        restart(p);
        String args = send(p, "{\"command\":\"GET_CMD_ARGS\"}").get("cmd_args").getAsString();
        // After the restart, -Xmx200M must be replaced by the new size, and -Xms16M must be kept.
        assertTrue(args, args.contains("-Xmx300M") && args.contains("-Xms16M") && !args.contains("-Xmx200M"));

        // Setting the initial size must replace -Xms16M and keep the -Xmx300M from the previous
        // restart.
        assertEquals("SUCCESS", retCode(p, "{\"command\":\"SET_INIT_STACK_SIZE\",\"args\":{\"init_stack_size\":\"24M\"}}"));
        restart(p);
        args = send(p, "{\"command\":\"GET_CMD_ARGS\"}").get("cmd_args").getAsString();
        assertTrue(args, args.contains("-Xmx300M") && args.contains("-Xms24M"));
        assertFalse(args, args.contains("-Xms16M"));
    }

    @Test
    public void setCmdArgsTakesEffectOnRestart() throws Exception
    {
        int p = launch(folder.newFolder());
        // SET_CMD_ARGS replaces the whole argument list, and the new list takes effect only at the
        // next launch.
        assertEquals("SUCCESS", retCode(p, "{\"command\":\"SET_CMD_ARGS\",\"args\":{\"cmd_args\":\"-Xmx64M -ea -Dmarker=relaunched\"}}"));
        restart(p);
        assertEquals("-Xmx64M -ea -Dmarker=relaunched ", send(p, "{\"command\":\"GET_CMD_ARGS\"}").get("cmd_args").getAsString());
    }

    private static String message(String to, String message)
    {
        // The name and the message are pasted into the JSON unescaped, so they must hold no quote
        // or backslash.
        return "{\"command\":\"SINGLE_MESSAGE\",\"args\":{\"to\":\"" + to + "\",\"message\":\"" + message + "\"}}";
    }

    private static void restart(int port) throws Exception
    {
        sendOnly(port, "{\"command\":\"RESTART_SERVER\"}");
        await(port);
    }

    /** Starts the launcher in dir with its port in config/JSONManage.cfg; returns the port once it answers. */
    private static int launch(File dir, String... jvmArgs) throws Exception
    {
        // Binding port 0 lets the OS pick a free port; the socket is closed straight away so the
        // child can bind it.
        int port;
        try(ServerSocket s = new ServerSocket(0))
        {
            port = s.getLocalPort();
        }
        File config = new File(dir, "config/JSONManage.cfg");
        config.getParentFile().mkdirs();
        // The server reads its port from this key.
        Files.write(config.toPath(), ("serverPort=" + port + "\n").getBytes(StandardCharsets.UTF_8));

        List<String> command = new ArrayList<String>();
        // The child runs on the same JVM and classpath as the test.
        command.add(System.getProperty("java.home") + "/bin/java");
        command.addAll(Arrays.asList(jvmArgs));
        command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), "cpw.mods.fml.relauncher.ServerLaunchWrapper"));
        // With the folder as the working directory, server.properties and config/ are resolved
        // inside it. Stdout and stderr both go to console.log, which console reads.
        ProcessBuilder pb = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
                .redirectOutput(new File(dir, "console.log"));
        // The process is recorded before await, so endAll still ends it if startup times out.
        started.add(pb.start());
        await(port);
        return port;
    }

    /** Waits until a running server runs USAGE on the port. */
    private static void await(int port) throws Exception
    {
        // Startup may take up to 60 s.
        long end = System.currentTimeMillis() + 60000;
        while(true)
        {
            try
            {
                // A refused or empty connection throws an IOException and is retried. A stopped
                // server replies FAILURE, which is retried too.
                if("SUCCESS".equals(retCode(port, USAGE)))
                    return;
            }
            catch(IOException e)
            {
                // not listening yet
            }
            // The assert fails the test once the deadline has passed.
            assertTrue("no running server on port " + port, System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
    }

    private static String retCode(int port, String json) throws Exception
    {
        return send(port, json).get("ret_code").getAsString();
    }

    /** Sends one command, in parts a moment apart, and returns the args of the reply, which ends where the server closes the connection. */
    private static JsonObject send(int port, String... parts) throws Exception
    {
        try(Socket s = new Socket(InetAddress.getLoopbackAddress(), port))
        {
            // If the server never closes the connection, the read ends after 3 s with a
            // SocketTimeoutException instead of hanging.
            s.setSoTimeout(3000);
            for(int i = 0; i < parts.length; i++)
            {
                // The pause makes each part arrive as a separate write.
                if(i > 0)
                    Thread.sleep(300);
                s.getOutputStream().write(parts[i].getBytes(StandardCharsets.UTF_8));
            }
            // readAllBytes returns only when the server closes the connection.
            String reply = new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // EOFException is an IOException, so await treats a silent close the same as a port
            // that is not yet listening.
            if(reply.isEmpty())
                throw new EOFException("no reply");
            // ret_code, other and every result field sit inside the reply's args object.
            return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("args");
        }
    }

    /** Sends a command that gets no reply. */
    private static void sendOnly(int port, String json) throws IOException
    {
        try(Socket s = new Socket(InetAddress.getLoopbackAddress(), port))
        {
            // The socket is closed straight after the write, without waiting for a reply.
            s.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String console(File dir) throws IOException
    {
        // The whole log is read on each call, so a check sees every line written since launch.
        return new String(Files.readAllBytes(new File(dir, "console.log").toPath()), StandardCharsets.UTF_8);
    }
}
