/*
 * A single set of optional fields shared by requests and responses; Gson leaves unset fields null
 * and omits null fields when serializing.
 */
package net.weltabex.jsonmanage.command;

import java.util.HashMap;
import java.util.List;

public class JSONArgument {
    
    String to;
    String message;
    String maxMemory;
    String allocatedMemory;
    String freeMemory;
    List<String> mods;
    HashMap<Integer, String> tps_data;
    List<String> players;
    String cmd_args;
    String mc_property;
    String property_value;
    String init_stack_size;
    String max_stack_size;
    
    String ret_code;
    String other;



}
