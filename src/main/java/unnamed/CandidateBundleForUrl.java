package unnamed;

/**
 * Element type of GatewayConfig.candidateBundles, which the docs gateway setup starts empty.
 */
public class CandidateBundleForUrl {
}
