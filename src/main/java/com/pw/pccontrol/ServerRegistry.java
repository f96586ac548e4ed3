/*
 * Static state with no methods; the server list is a plain ArrayList filled and read elsewhere.
 * The step is 4^(1/100) ≈ 1.0140, so progress 50 gives 0.5 × 2 = 1.0 and progress 100 gives 0.5 ×
 * 4 = 2.
 */
package com.pw.pccontrol;

import com.welsabex.support.ConnectionEndpoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved PCs as last read from the database, and the steps of the screen scale bar: progress
 * 0..100 maps to a scale of 0.5 * step^progress, 0.5..2.
 */
public class ServerRegistry {
    public static final List<ConnectionEndpoint> servers = new ArrayList<>();
    public static final double primaryScale = Math.pow(4, 1 / 100.0);
    public static final double secondaryScale = primaryScale;
}
