/*
 * Standalone ticket record; unlike SceneryDetail.SceneryTicket it types ticketTypeId, adviceAmount
 * and amount as int.
 */
package com.bravodex.turboradio.api;

import java.io.Serializable;

public class SceneryTicket implements Serializable {
    public int saveAmount;
    public String ticketTypeName;
    public int ticketTypeId;
    public int adviceAmount;
    public int amount;
    public String getTicketMode;
    public String payMode;
    public int commentBonus;

}
