/*
 * Single-method callback interface that receives a server id and its new int status.
 */
package app.cloud.account;

public interface StatusListener{
    void onStatusChanged(String serverId, int newStatus);
}
