/*
 * Caches reachability answers per address in a concurrent map held by each instance. An address is
 * probed again, with a one-second timeout, only when it has no answer yet or its answer is older
 * than five seconds.
 */
package com.st.stm32cube.ide.mpu.remote.ssh.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reachability of inet addresses
 */
public class RemoteUtil {

  private static final int TIMEOUT_MS = 1000;
  private static final long CACHE_MS = 5000;

  /**
   * When an address was probed and whether it answered
   */
  private record Probe(long time, boolean reachable) {
  }

  private final Map<String, Probe> probes = new ConcurrentHashMap<>();

  /**
   * @param addr inet address
   *
   * @return whether the address answered, probing it again only when the last answer is too old
   */
  public boolean isReachableCached(String addr) {
    if (addr == null || addr.isEmpty()) {
      return false;
    }
    long now = System.currentTimeMillis();
    Probe probe = probes.get(addr);
    // Example: for an address probed at 0 ms, a call at 5000 ms reuses the answer and a call at
    // 5001 ms probes again, since only an age above CACHE_MS triggers a new probe.
    if (probe == null || now - probe.time() > CACHE_MS) {
      probe = new Probe(now, isReachable(addr));
      probes.put(addr, probe);
    }
    return probe.reachable();
  }

  private static boolean isReachable(String addr) {
    try {
      return InetAddress.getByName(addr).isReachable(TIMEOUT_MS);
    }
    catch (IOException e) {
      // An unknown host or an I/O failure counts as unreachable, and that false answer is cached
      // like any other.
      return false;
    }
  }
}
