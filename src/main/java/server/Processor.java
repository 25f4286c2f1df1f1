package server;

/**
 * A hosted processor, as the server chain takes it.
 */
public abstract class Processor extends DataProcessor {
}
