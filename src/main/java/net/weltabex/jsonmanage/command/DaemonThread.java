/*
 * Shutdown hook that polls each millisecond until the main command thread is dead, then runs a new
 * daemon-flagged CommandThread on its own thread.
 */
package net.weltabex.jsonmanage.command;

import net.weltabex.jsonmanage.JSONManage;

public class DaemonThread extends Thread
{
    
    public void run()
    {
        while(JSONManage.commandThread.isAlive())
        {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                return;
            }
        }
        
        CommandThread c = new CommandThread(true);
        c.run();
        
    }

}
