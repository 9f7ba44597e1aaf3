/*
 * A plain record written to the database: the public fields become child values, the no-argument
 * constructor lets Firebase build it when reading, and _timestamp holds epoch milliseconds as a
 * string.
 */
package com.solmelin.api;

class RealTimeData {

    public String _username;
    public String _timestamp;
    public String _serverid;
    public int _state;            // 0  - init,  1 - login
    public RealTimeData()
    {
        _username = "";
        _timestamp= "";
        _serverid = "";
        _state    = 0;
    }
    public RealTimeData(String username, int state, String serverid)
    {
        _username = username;
        _state    = state;
        _serverid = serverid;
        _timestamp= Long.toString(System.currentTimeMillis());
    }
}
