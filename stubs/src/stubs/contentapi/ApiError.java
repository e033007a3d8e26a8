/*
 * Stand-in for the content API, which can't be had here: an error answer (HTTP status and a JSON
 * body {"error": code, "message": text, "status": status}).
 */
package stubs.contentapi;

final class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    final int status;
    final String code;

    ApiError(int status, String code, String message) {
        super(message);
        this.status = status;
        this.code = code;
    }

    static ApiError notFound(String message) {
        return new ApiError(404, "not_found", message);
    }
}
