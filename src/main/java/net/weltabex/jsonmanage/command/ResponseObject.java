/*
 * Wraps a JSONPacket and serializes it with Gson into the text written back to the client.
 */
package net.weltabex.jsonmanage.command;

import com.google.gson.Gson;

public class ResponseObject
{
    JSONPacket c;

    public String toJson()
    {
        Gson g = new Gson();
        return g.toJson(c);
        
    }
    
    public ResponseObject(JSONPacket p)
    {
        this.c = p;
    }

}
