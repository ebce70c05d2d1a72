package com.solralix.x63;

/**
 * The gift page of a vote candidate: the web page at the extra "url" (StarVoteRankModel's vote
 * URL), shown by RecommendActivity, whose extras it takes.
 */
public class GiftActivity extends RecommendActivity {
}
