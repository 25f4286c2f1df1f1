package options;

/**
 * Options of a server chain; none are set yet.
 */
public class ServerOptions {
}
