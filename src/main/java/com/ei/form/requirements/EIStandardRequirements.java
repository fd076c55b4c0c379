package com.ei.form.requirements;

/**
 * Requirements used across forms.
 */
public final class EIStandardRequirements {

    private EIStandardRequirements() {
    }

    /**
     * The value must be present and not empty.
     */
    public static EIRequirement getNotNullEILengthRequirement() {
        // Max -1 means no upper bound; null and "" fail.
        return new EILengthRequirement(1, -1);
    }
}
