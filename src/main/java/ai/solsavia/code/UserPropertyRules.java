package ai.solsavia.code;

import java.util.Collections;
import java.util.List;

public class UserPropertyRules {
    /**
     * Reserved user properties that userSetOnce may set.
     */
    public static final List<String> PRESET_KEYS = Collections.singletonList("#first_install_time");
}
