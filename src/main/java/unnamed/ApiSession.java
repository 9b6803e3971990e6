package unnamed;

/**
 * The signed-in session: the token for the server at apiOrigin, and the user's id.
 */
public final class ApiSession {
    public final String token;
    public final String apiOrigin;
    public final long userId;

    public ApiSession(String token, String apiOrigin, long userId) {
        this.token = token;
        this.apiOrigin = apiOrigin;
        this.userId = userId;
    }
}
