package app.bridge;

// One onboarding slide; backgroundColor is a #RRGGBB string.
public final class OnboardingItem {
    public final String title;
    public final String description;
    public final String backgroundColor;

    public OnboardingItem(String title, String description, String backgroundColor) {
        this.title = title;
        this.description = description;
        this.backgroundColor = backgroundColor;
    }
}
