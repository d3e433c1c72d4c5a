/*
 * Immutable record of the player's role, level, server, uid and party, all kept as strings and set
 * once by the constructor without checks.
 */
package com.draneren.qkds.vivo;

/**
 * vivo用户（角色）信息，下单时随订单带上
 */
public class VivoUserInfo {
    private final String roleId;
    private final String roleLevel;
    private final String roleName;
    private final String serverId;
    private final String uid;
    private final String serverName;
    private final String partyName;

    public VivoUserInfo(String roleId, String roleLevel, String roleName, String serverId, String uid, String serverName, String partyName) {
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.roleName = roleName;
        this.serverId = serverId;
        this.uid = uid;
        this.serverName = serverName;
        this.partyName = partyName;
    }
}
