package com.leaderboard.model;

/**
 * Stand-in for the leaderboard library's reward item, which can't be had here. The device-local
 * board hands out no rewards, so it only names the type of Listener.onRewardsListReceived.
 */
public class RewardItem {
}
