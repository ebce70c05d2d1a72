package com.solralix.x63.data;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class SignTest {

	@Test
	public void signReplyGivesScoreDaysAndRank() throws Exception {
		Sign sign = new Sign();
		sign.fillThis(new JSONObject("{\"score\":15,\"loveDayCount\":4,\"loveRank\":12}"));
		assertEquals(15, sign.getScore());
		assertEquals(4, sign.getLoveCount());
		assertEquals(12, sign.getLoveRank());
	}
}
