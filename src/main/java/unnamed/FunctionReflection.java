package unnamed;

/**
 * The reflective view of a function, as returned by FunctionReferenceBase.reflect().
 */
public interface FunctionReflection {
}
