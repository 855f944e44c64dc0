// Stand-in for Google Play services' ApiExceptionMapper (kind 5). The sign-in stand-in's errors
// come back in the result intent, so nothing is mapped through it here.
package p2;

public final class e_2 {
    public final int kind;

    public e_2(int kind) {
        this.kind = kind;
    }
}
