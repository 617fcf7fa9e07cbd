package unnamed;

/**
 * The enterprise gateway as the SDK hands it out (getEnterpriseGateway).
 */
public interface ContainerApi {
}
