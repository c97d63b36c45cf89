/*
 * Voice-guidance state machine. initPlay loads each step's end point and text and resets progress;
 * getPlayText_Interface is then called with every location fix and returns the sentence to speak.
 * Each fix is matched to the nearest remaining segment, and the step index only moves forward.
 * toSegment measures metres on a local flat projection. initPlay must run before fixes arrive;
 * until then every call returns empty.
 */
package com.lanmebex.pingan.navi;

import com.lanmebex.pingan.navi.bean.Step;

import java.util.List;

/**
 * 语音导航：按当前位置从路线的各步算出要播报的话。
 * 路线是起点（开始导航后的第一个位置）依次连到各步终点的折线；每一步的提示在接近这一步终点时报一次，
 * 到终点返回到达语（此后一直返回它），离开路线返回 "-1"（要重新取路线），没有新提示返回 ""。
 */
public class play {

	public static final String ARRIVE_TEXT = "您已到达终点，欢迎您再次使用平安车主宝典语音导航服务！";

	// 离这一步终点多少米内播报（车快时按 LEAD_TIME 秒的路程提前）
	private static final double NEAR = 200;
	private static final double LEAD_TIME = 15;
	// 离终点多少米内算到达
	private static final double ARRIVE = 50;
	// 离路线多少米算偏离
	private static final double OFF_ROUTE = 300;
	private static final double EARTH_RADIUS = 6371000;

	private double[] pointLat = new double[0];
	private double[] pointLon = new double[0];
	private String[] text = new String[0];
	private double startLat, startLon;
	/**
	 * Set once the first fix has been stored as the start of segment 0.
	 */
	private boolean started;
	// 正在走的一步、已报到的一步
	private int next;
	/**
	 * Starts at -1 so step 0 can be announced. It only grows, so each step is spoken at most once.
	 */
	private int spoken;
	private boolean arrived;

	public void initPlay(List<Step> steps) {
		int n = steps.size();
		pointLat = new double[n];
		pointLon = new double[n];
		text = new String[n];
		for (int i = 0; i < n; i++) {
			Step s = steps.get(i);
			pointLat[i] = Double.parseDouble(s.getEnd_location().getLat());
			pointLon[i] = Double.parseDouble(s.getEnd_location().getLng());
			text[i] = s.getHtml_instructions();
		}
		started = false;
		next = 0;
		spoken = -1;
		arrived = false;
	}

	/**
	 * lon、lat 为当前位置（度），speed 米/秒；bearing 不用
	 */
	public String getPlayText_Interface(float lon, float lat, float speed, float bearing) {
		int n = text.length;
		// No steps are loaded, so there is nothing to say.
		if (n == 0) return "";
		if (arrived) return ARRIVE_TEXT;
		if (!started) {
			startLat = lat;
			startLon = lon;
			started = true;
		}
		// 从正在走的一步往后找最近的一段，跳过了路口也能接上
		int best = next;
		double bestDist = Double.MAX_VALUE;
		for (int i = next; i < n; i++) {
			// Segment i runs from the previous step's end to step i's end; for i == 0 it starts at
			// the recorded start point.
			double fromLat = i == 0 ? startLat : pointLat[i - 1];
			double fromLon = i == 0 ? startLon : pointLon[i - 1];
			double d = toSegment(lat, lon, fromLat, fromLon, pointLat[i], pointLon[i]);
			if (d < bestDist) {
				bestDist = d;
				best = i;
			}
		}
		// Returned before next is updated, so progress along the route is left unchanged.
		if (bestDist > OFF_ROUTE) return "-1";
		next = best;
		// Passing the same point twice makes a zero-length segment, so this is the straight
		// distance to the current step's end.
		double d = toSegment(lat, lon, pointLat[next], pointLon[next], pointLat[next], pointLon[next]);
		if (next == n - 1 && d <= ARRIVE) {
			arrived = true;
			return ARRIVE_TEXT;
		}
		// For example, at 20 m/s the threshold is max(200, 300) = 300 m, while at 10 m/s it stays
		// 200 m.
		if (spoken < next && d <= Math.max(NEAR, speed * LEAD_TIME)) {
			spoken = next;
			return text[next];
		}
		return "";
	}

	/**
	 * 点到线段 a-b 的距离（米），在点附近按平面算
	 */
	private static double toSegment(double lat, double lon, double aLat, double aLon, double bLat, double bLon) {
		// k is metres per degree of latitude, about 111195 m with this radius. Longitude
		// differences are also scaled by cos of the current latitude.
		double k = Math.toRadians(1) * EARTH_RADIUS;
		double cos = Math.cos(Math.toRadians(lat));
		double ax = (aLon - lon) * cos * k, ay = (aLat - lat) * k;
		double bx = (bLon - lon) * cos * k, by = (bLat - lat) * k;
		double dx = bx - ax, dy = by - ay;
		double len = dx * dx + dy * dy;
		// 线段上离原点最近的位置 t（0 为 a，1 为 b）
		double t = len == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len));
		double x = ax + t * dx, y = ay + t * dy;
		return Math.sqrt(x * x + y * y);
	}

}
