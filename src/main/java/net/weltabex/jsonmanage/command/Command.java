/*
 * Lists the commands a client may send and maps each one to its CommandTable handler, wrapping the
 * returned packet in a ResponseObject. CommandObject.fromString calls validate through JSONPacket
 * to reject requests missing required fields. ConnectionHandler then checks canRunInState with the
 * server state it computes before it calls execute.
 */
package net.weltabex.jsonmanage.command;

public enum Command
{
    USAGE,
    GET_PLAYERS,
    STOP_SERVER,
    START_SERVER,
    SINGLE_MESSAGE,
    RESTART_SERVER,
    GET_MODS,
    BROADCAST_MESSAGE,
    GET_CMD_ARGS,
    SET_CMD_ARGS,
    SET_MAX_STACK_SIZE,
    SET_INIT_STACK_SIZE,
    GET_MC_PROP,
    SET_MC_PROP,
    GET_TPS;
    
    /**
     * All fifteen constants have a case, so the trailing null is not reached for any of them.
     */
    public ResponseObject execute(JSONArgument data)
    {
        switch(this)
        {
            
            case USAGE: return new ResponseObject(CommandTable.getUsage(data));  
            case GET_PLAYERS: return new ResponseObject(CommandTable.getPlayers(data));
            case STOP_SERVER: return new ResponseObject(CommandTable.stopServer(data));
            case START_SERVER: return new ResponseObject(CommandTable.startServer(data));
            case RESTART_SERVER: return new ResponseObject(CommandTable.restartServer(data));
            case SINGLE_MESSAGE: return new ResponseObject(CommandTable.singleMessage(data));
            case GET_MODS: return new ResponseObject(CommandTable.getMods(data));
            case BROADCAST_MESSAGE: return new ResponseObject(CommandTable.broadcastMessage(data));
            case GET_TPS: return new ResponseObject(CommandTable.getTPS(data));
            case GET_MC_PROP: return new ResponseObject(CommandTable.get_mc_prop(data));
            case SET_MC_PROP: return new ResponseObject(CommandTable.set_mc_prop(data));
            case GET_CMD_ARGS: return new ResponseObject(CommandTable.get_cmd_args(data));
            case SET_CMD_ARGS: return new ResponseObject(CommandTable.set_cmd_args(data));
            case SET_MAX_STACK_SIZE: return new ResponseObject(CommandTable.set_max_stack(data));
            case SET_INIT_STACK_SIZE: return new ResponseObject(CommandTable.set_init_stack(data));
            
        }
        return null;
    }
    
    /**
     * State 0 allows only USAGE. State 1 allows START_SERVER plus the property, launch-argument
     * and stack-size commands, which work on server.properties or the saved argument list. State 2
     * allows everything except START_SERVER, and any other state value gives false. For example,
     * GET_PLAYERS in state 1 returns false.
     */
    public boolean canRunInState(int state)
    {
        switch(state)
        {
            case 0: return this == USAGE;
            case 1: return this == START_SERVER || this == SET_MC_PROP || this == GET_MC_PROP || this == SET_CMD_ARGS
                    || this == SET_INIT_STACK_SIZE || this == SET_MAX_STACK_SIZE;
            case 2: return this != START_SERVER;
            
        }
        return false;
    }
    /**
     * Checks only that the fields each listed command reads are non-null and non-empty. The other
     * commands do not read their argument, so they pass even with null args. For example,
     * SINGLE_MESSAGE with only "to" set fails because message is null.
     */
    public boolean validate(JSONArgument args) {
    	
    	if(this == SINGLE_MESSAGE) {
    		return args != null && args.to != null && args.to.length() >= 1 && args.message != null && args.message.length() >= 1;
    	}
    	else if(this == BROADCAST_MESSAGE) {
    		return args != null && args.message != null && args.message.length() >= 1;
    	}
        else if(this == GET_MC_PROP) {
    		return args != null && args.mc_property != null && args.mc_property.length() >= 1;
    	}
        else if(this == SET_MC_PROP) {
    		return args != null && args.mc_property != null && args.mc_property.length() >= 1 && args.property_value != null && args.property_value.length() >= 1;
    	}
        else if(this == SET_CMD_ARGS) {
    		return args != null && args.cmd_args != null && args.cmd_args.length() >= 1;
    	}
        else if(this == SET_INIT_STACK_SIZE) {
    		return args != null && args.init_stack_size != null && args.init_stack_size.length() >= 1;
    	}
        else if(this == SET_MAX_STACK_SIZE) {
    		return args != null && args.max_stack_size != null && args.max_stack_size.length() >= 1;
    	}
    	return true;
    }
}
