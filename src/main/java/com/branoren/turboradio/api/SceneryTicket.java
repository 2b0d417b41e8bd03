/*
 * Top-level ticket holder with numeric ids and amounts, unlike the nested
 * SceneryDetail.SceneryTicket, whose ids and amounts are strings.
 */
package com.branoren.turboradio.api;

import java.io.Serializable;

public class SceneryTicket implements Serializable {
	public String ticketTypeName;
	public String getTicketMode;
	public String payMode;
	public int ticketTypeId;
	public int amount;
	public int adviceAmount;
	public int saveAmount;
	public int commentBonus;
}
