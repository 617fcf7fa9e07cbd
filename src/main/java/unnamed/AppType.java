package unnamed;

/**
 * Result of detectAppType. WORKPLACE_APP is the fallback when no package matches.
 */
public enum AppType {
    WORKPLACE_APP,
    SECURE_BROWSER,
    DOCS,
    // Kinds of requestor the gateway proxy reports in MEG-REQUESTOR-TYPE (GatewayConnection).
    APPSDK,
    BROWSER,
    DOCSAPP
}
