/*
 * Holds the handlers behind each Command; each takes the request's JSONArgument and returns a
 * JSONPacket tagged with that command, a ret_code and any result fields. Read handlers query the
 * runtime, the server object, the mod loader or server.properties. The launch-argument and
 * stack-size setters edit the static cmd_args list. startServer later uses that list instead of
 * the JVM's own input arguments to launch a new java process running ServerLaunchWrapper, so those
 * setters only affect the next start or restart.
 */
package net.weltabex.jsonmanage.command;

import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.ModContainer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.PropertyManager;
import net.minecraft.util.ChatComponentText;
import net.minecraftforge.common.DimensionManager;
import net.weltabex.jsonmanage.logging.LogHelper;

public class CommandTable 
{
    
    /**
     * Null until SET_CMD_ARGS or a stack-size command runs. Once set, startServer uses it as the
     * JVM options, and the stack-size commands edit it in place.
     */
    private static LinkedList<String> cmd_args = null;
    
    /**
     * All three values are byte counts from Runtime, sent as decimal strings; the argument is not
     * read.
     */
    public static JSONPacket getUsage(JSONArgument args) {
        
        
        Runtime r = Runtime.getRuntime();
        long maxMemory = r.maxMemory();
        long allocatedMemory = r.totalMemory();
        long freeMemory = r.freeMemory();
        
        JSONArgument a = new JSONArgument();
        a.maxMemory = Long.toString(maxMemory);
        a.allocatedMemory = Long.toString(allocatedMemory);
        a.freeMemory = Long.toString(freeMemory);
        
        a.ret_code = "SUCCESS";
        
        return new JSONPacket(Command.USAGE, a);
    }
    
    public static JSONPacket getPlayers(JSONArgument args)
    {
        // The array is copied into a list so Gson writes it as the players field.
        String[] p = MinecraftServer.func_71276_C().func_71213_z();
        LinkedList<String> p_list = new LinkedList<String>();
        for(String s : p)
            p_list.add(s);
        
        JSONArgument a = new JSONArgument();
        a.players = p_list;
        
        a.ret_code = "SUCCESS";

        return new JSONPacket(Command.GET_PLAYERS, a);
    }
    
    public static JSONPacket stopServer(JSONArgument args) {
        // Reports SUCCESS right after calling func_71263_m, without waiting for any effect.
        MinecraftServer.func_71276_C().func_71263_m();
        JSONArgument a = new JSONArgument();
        a.ret_code = "SUCCESS";

        return new JSONPacket(Command.STOP_SERVER, a);
    }
    
    /**
     * Reachable only in state 2 per canRunInState. It polls every 100 ms until func_71241_aa
     * returns true; if interrupted, it prints the trace and goes on to start anyway.
     */
    public static JSONPacket restartServer(JSONArgument args) {
        stopServer(args);
        try {
            // start the new server only once the old one has stopped
            while(!MinecraftServer.func_71276_C().func_71241_aa())
                Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // startServer ends in System.exit on success, so a packet comes back here only when
        // launching failed.
        return startServer(args);
    }
    
    public static JSONPacket singleMessage(JSONArgument args)
    {
        String playerName = args.to;
        String msg = args.message; 
        EntityPlayerMP player = MinecraftServer.func_71276_C().func_71203_ab().func_72361_f(playerName);

        // A null lookup for args.to gives FAILURE with PLAYER NOT FOUND, and no message is sent.
        if (player == null)
        {
            JSONArgument a = new JSONArgument();
            a.ret_code = "FAILURE";
            a.other = "PLAYER NOT FOUND";
            return new JSONPacket(Command.SINGLE_MESSAGE, a);
        }
        else
            player.func_145747_a(new ChatComponentText("[JSON->" + playerName + "]: " + msg));
        
        JSONArgument a = new JSONArgument();
        a.ret_code = "SUCCESS";

        return new JSONPacket(Command.SINGLE_MESSAGE, a);
    }
    
    public static JSONPacket broadcastMessage(JSONArgument args)
    {
        // Every broadcast carries the "[JSON]: " prefix in front of args.message.
        MinecraftServer.func_71276_C().func_145747_a(new ChatComponentText("[JSON]: " + args.message));
        
        JSONArgument a = new JSONArgument();
        a.ret_code = "SUCCESS";

        return new JSONPacket(Command.BROADCAST_MESSAGE, a);

    }
    
    public static JSONPacket getMods(JSONArgument args) 
    {
        // Collects getName of each active mod container into the mods field.
        List<ModContainer> modList = Loader.instance().getActiveModList();
        
        LinkedList<String> list = new LinkedList<String>();
        
        for(ModContainer m : modList)
            list.add(m.getName());
        
        JSONArgument a = new JSONArgument();
        
        a.mods = list;
        a.ret_code = "SUCCESS";

        return new JSONPacket(Command.GET_MODS, a);
        
    }
    
    /**
     * Each dimension's tick times are averaged and treated as nanoseconds. Multiplying by 1e-6
     * gives milliseconds, and 1000 divided by that gives ticks per second, capped at 20. For
     * example, an average of 100,000,000 gives 100 ms and 10 TPS, while 40,000,000 gives 25,
     * capped to 20. An average of 0 gives infinity, which is also capped to 20.
     */
    public static JSONPacket getTPS(JSONArgument args)
    {
        HashMap<Integer, String> map = new HashMap<Integer, String>();
        
        for(Integer dimId : DimensionManager.getIDs()) {
        	
      	    double sum = 0.0;
        	long[] times = MinecraftServer.func_71276_C().worldTickTimes.get(dimId);
      	  	        	
      	    for(long l : times) {
      	    	
      	    	sum += l;
      	    }
      	        	
      	    double avg = (sum / times.length);
      	    double worldTickTime = avg * 1.0E-6D;
      	      
      	    double worldTPS = Math.min(1000.0 / worldTickTime, 20.0);
      	        	
      	    // Keyed by dimension id; Gson writes the integer keys as JSON object names and the
      	    // values as strings.
      	    map.put(dimId, Double.toString(worldTPS));
        }
        
        JSONArgument a = new JSONArgument();
        a.tps_data = map;
        a.ret_code = "SUCCESS";

        return new JSONPacket(Command.GET_TPS, a);

    }
    
    /**
     * Builds the command line as the java binary under java.home, then cmd_args or the JVM's input
     * arguments, then -cp with the current class path, then ServerLaunchWrapper as the main class.
     * CommandThread.close runs first so the listener socket is closed before the child starts.
     */
    public static JSONPacket startServer(JSONArgument args) {
        
        RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
        
        List<String> p = null;
        if(cmd_args != null)
            p = cmd_args;
        else
        {
         	p = runtimeMxBean.getInputArguments();
        }
        
        try
        {

            List<String> a = new ArrayList<String>();
            
            String separator = System.getProperty("file.separator");
            String path = System.getProperty("java.home") + 
                    separator + "bin" + separator + "java";
            
            a.add(path);
            
            for(String t : p)
            {
                a.add(t);
            }
            
            a.add("-cp");
            a.add(runtimeMxBean.getClassPath());
            a.add("cpw.mods.fml.relauncher.ServerLaunchWrapper");
            ProcessBuilder pb = new ProcessBuilder(a);
            // The no-argument call leaves stderr separate, so only stdout is inherited and stderr
            // stays on the pipe read below.
            pb.redirectErrorStream();
            pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
            // An IOException here or from start yields FAILURE with COULD NOT START PROCESS, even
            // though the listener may already be closed.
            CommandThread.close();
            Process p2 = pb.start();
            
            InputStream is = p2.getErrorStream();
            int in = -1;
            StringBuilder s = new StringBuilder();
            // Blocks until the child's stderr reaches end of stream, so this JVM stays up until
            // then. It then logs everything collected and exits with status 0.
            while((in = is.read()) != -1)
            {
                s.append((char)in);
            }
            LogHelper.error(s.toString());
            System.exit(0);
            
        }
        catch(IOException e)
        {
            e.printStackTrace();
            JSONArgument a = new JSONArgument();
            a.ret_code = "FAILURE";
            a.other = "COULD NOT START PROCESS";
            
            return new JSONPacket(Command.START_SERVER, a);
        }
        
        JSONArgument a = new JSONArgument();
        a.ret_code = "SUCCESS";

        return new JSONPacket(Command.START_SERVER, a);
    }
    
    /**
     * Joins the current JVM's input arguments, each followed by a space, so the result has a
     * trailing space and ignores any saved cmd_args. For example, [-Xmx2G, -Xms1G] gives "-Xmx2G
     * -Xms1G ".
     */
    public static JSONPacket get_cmd_args(JSONArgument data)
    {
        RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
        List<String> arguments = runtimeMxBean.getInputArguments();
        String p = "";
        for(String s : arguments)
            p += s + " ";
        JSONArgument a = new JSONArgument();
        a.ret_code = "SUCCESS";
        a.cmd_args = p;
        return new JSONPacket(Command.GET_CMD_ARGS, a);
    }
    
    public static JSONPacket set_cmd_args(JSONArgument data)
    {
        
        // Replaces any earlier list, including earlier stack-size edits, with the split form of
        // the given string.
        cmd_args = getArgs(data.cmd_args);
        
        JSONArgument a = new JSONArgument();
        a.ret_code = "SUCCESS";
        return new JSONPacket(Command.SET_CMD_ARGS, a);
    }
    
    /**
     * With a saved list, removes every -Xmx entry and puts the new one first. Without one, it
     * seeds the list from the JVM's input arguments minus their -Xmx entries. The value is
     * appended as given, so "2G" becomes -Xmx2G.
     */
    public static JSONPacket set_max_stack(JSONArgument data)
    {
        LinkedList<Integer> match = null;
        if(cmd_args != null)
        {
            match = getMatchingIndexes("-Xmx.*");
            // remove from the back so the remaining indexes stay valid
            Iterator<Integer> it = match.descendingIterator();
            while(it.hasNext())
            {
                // intValue selects remove(int index); passing the Integer would call
                // remove(Object) and look for an equal element instead.
                cmd_args.remove(it.next().intValue());
            }
            cmd_args.add(0,"-Xmx" + data.max_stack_size);
        }
        else
        {
            RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
            List<String> s = runtimeMxBean.getInputArguments();
            cmd_args = new LinkedList<String>();
            for(String arg : s)
                if(!Pattern.matches("-Xmx.*", arg))
                    cmd_args.add(arg);
            cmd_args.add(0, "-Xmx" + data.max_stack_size);
        }
        JSONArgument a = new JSONArgument();
        a.ret_code = "SUCCESS";
        return new JSONPacket(Command.SET_MAX_STACK_SIZE, a);
    }
    
    /**
     * Same steps as set_max_stack but for -Xms. Running both puts whichever ran last at the front;
     * for example, max then init gives [-Xms.., -Xmx.., ...].
     */
    public static JSONPacket set_init_stack(JSONArgument data)
    {
        LinkedList<Integer> match = null;
        if(cmd_args != null)
        {
            match = getMatchingIndexes("-Xms.*");
            // remove from the back so the remaining indexes stay valid
            Iterator<Integer> it = match.descendingIterator();
            while(it.hasNext())
            {
                cmd_args.remove(it.next().intValue());
            }
            cmd_args.add(0,"-Xms" + data.init_stack_size);

        }
        else
        {
            RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
            List<String> s = runtimeMxBean.getInputArguments();
            cmd_args = new LinkedList<String>();
            for(String arg : s)
                if(!Pattern.matches("-Xms.*", arg))
                    cmd_args.add(arg);
            cmd_args.add(0, "-Xms" + data.init_stack_size);
        }
        
        JSONArgument a = new JSONArgument();
        a.ret_code = "SUCCESS";
        return new JSONPacket(Command.SET_INIT_STACK_SIZE, a);
    }
    
    /**
     * Reads server.properties from the working directory and stops at the first line that starts
     * with the requested name. The match is a prefix test, so "motd" matches "motd=hello".
     */
    public static JSONPacket get_mc_prop(JSONArgument data)
    {
        File f = new File("server.properties");
        LogHelper.info("mc_property = " + data.mc_property);
        try {
            
            Scanner fileScanner = new Scanner(f);
            String l;
            
            do
            {
                // Reaching end of file without a match gives FAILURE with PROPERTY NOT FOUND.
                if(!fileScanner.hasNextLine())
                {
                    fileScanner.close();
                    JSONArgument a = new JSONArgument();
                    a.ret_code = "FAILURE";
                    a.other = "PROPERTY NOT FOUND";
                    return new JSONPacket(Command.GET_MC_PROP, a);
                }
                l = fileScanner.nextLine();
            }
            while(!l.startsWith(data.mc_property));
            fileScanner.close();
            
            // The limit of 2 keeps later '=' signs in the value, so "a=b=c" returns "b=c".
            String ret[] = l.split("=", 2);
            
            JSONArgument a = new JSONArgument();
            a.ret_code = "SUCCESS";
            a.property_value = ret[1];
            return new JSONPacket(Command.GET_MC_PROP, a);
            
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            
            LogHelper.error("Could not open server.properties file!");
            
            JSONArgument a = new JSONArgument();
            a.ret_code = "FAILURE";
            a.other = "COULD NOT OPEN SERVER PROPERTIES FILE";
            return new JSONPacket(Command.GET_MC_PROP, a);

        }
      
    }
    
    /**
     * Loads server.properties into a new PropertyManager and passes the name and value to
     * func_73667_a, then calls func_73668_b. The reply is SUCCESS whatever those calls do.
     */
    public static JSONPacket set_mc_prop(JSONArgument data)
    {
        PropertyManager pm = new PropertyManager(new File("server.properties"));
        pm.func_73667_a(data.mc_property, data.property_value);
        pm.func_73668_b();
        JSONArgument a = new JSONArgument();
        a.ret_code = "SUCCESS";
        return new JSONPacket(Command.SET_MC_PROP, a);
    }
    
    /**
     * Splits only on whitespace that is followed by a dash and a letter, so an option whose value
     * contains spaces stays one token. For example, "-Xmx2G -Dname=a b -server" gives [-Xmx2G,
     * -Dname=a b, -server]. trim removes whitespace the delimiter did not consume, such as after
     * the last option.
     */
    private static LinkedList<String> getArgs(String in) {
        Scanner s = new Scanner(in);
        LinkedList<String> ret = new LinkedList<String>();
        s.useDelimiter("\\s+(?=-[A-Za-z])");
        String n;
        
        while(s.hasNext())
            if((n = s.next()) != null)
                ret.add(n.trim());
        
        return ret;
    }
    
    /**
     * Returns, in ascending order, the indexes of cmd_args entries that match regex in full, since
     * Pattern.matches needs a whole-string match. For example, [-Xmx1G, -server, -Xmx2G] with
     * "-Xmx.*" gives [0, 2]. cmd_args must be non-null.
     */
    private static LinkedList<Integer> getMatchingIndexes(String regex)
    {
        LinkedList<Integer> ret = new LinkedList<Integer>();
        int index = 0;
        for(String s : cmd_args)
        {
            if(Pattern.matches(regex, s))
                ret.add(index);
            index++;
        }
        return ret;
    }

}
