/*
 * Describes the login and registration UI: the sign-in options plus the landing, reset-token,
 * reset-password, loading, login and registration screens. Jackson picks the concrete class from
 * the JSON "name" property. LoginAndRegistrationFlow is both the only registered subtype and the
 * default, so deserializing as LoginAndRegistrationView yields a LoginAndRegistrationFlow, which
 * adds a background.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.daltaro.fragments.RegistrationLandingScreenFragment;
import com.daltaro.fragments.ResetPasswordFragment;
import com.daltaro.fragments.ResetTokenFragment;
import com.sileria.util.Utils;

import java.util.Arrays;
import java.util.List;

/**
 * Type id "modernLoginAndRegistration.flow" maps to the nested class. defaultImpl also sends a
 * missing or unrecognized name to that class instead of failing.
 */
@JsonSubTypes({
        @JsonSubTypes.Type( value = LoginAndRegistrationView.LoginAndRegistrationFlow.class, name = "modernLoginAndRegistration.flow")
})
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "name",
        defaultImpl = LoginAndRegistrationView.LoginAndRegistrationFlow.class
)
public class LoginAndRegistrationView extends Component {

    private static final long serialVersionUID = -4032293357620397119L;
    private List<String> signInOptions;

    @ComponentHandlerMapping(RegistrationLandingScreenFragment.class)
    private Screen landingScreen;

    @ComponentHandlerMapping(ResetTokenFragment.class)
    private Screen resetTokenScreen;

    // Read from the JSON key "changePasswordScreen", not "resetPasswordScreen".
    @JsonProperty("changePasswordScreen")
    @ComponentHandlerMapping(ResetPasswordFragment.class)
    private Screen resetPasswordScreen;

    private List<Screen> registrationScreens;

    private List<Screen> loginScreens;

    private Screen loadingScreen;


    // Falls back when Utils.isEmpty reports the list empty, so a response without signInOptions
    // yields ["email", "facebook"]. That default comes from Arrays.asList, so it is fixed-size and
    // calling add or remove on it throws UnsupportedOperationException.
    public List<String> getSignInOptions() {
        return Utils.isEmpty(signInOptions) ? Arrays.asList("email", "facebook") : signInOptions;
    }

    public List<Screen> getRegistrationScreens() {
        return registrationScreens;
    }

    public List<Screen> getLoginScreens(){return loginScreens;}

    public Screen getLandingScreen() {
        return landingScreen;
    }

    public Screen getResetTokenScreen() {
        return resetTokenScreen;
    }

    public Screen getResetPasswordScreen() {
        return resetPasswordScreen;
    }

    public Screen getLoadingScreen() {
        return loadingScreen;
    }


    @Override
    public String toString() {
        return "LoginAndRegistrationView{" +
                "signInOptions=" + signInOptions +
                ", registrationScreens=" + registrationScreens +
                ", loginScreens=" + loginScreens +
                ", landingScreen=" + landingScreen +
                ", resetTokenScreen=" + resetTokenScreen +
                ", resetPasswordScreen=" + resetPasswordScreen +
                ", loadingScreen=" + loadingScreen +
                '}';
    }


    public static class LoginAndRegistrationFlow extends LoginAndRegistrationView {
        private static final long serialVersionUID = 299911481624119120L;
        Background background;
        public Background getBackground() {
            return background;
        }

        /**
         * Prints only background and leaves out the inherited screens and sign-in options.
         */
        @Override
        public String toString() {
            return "LoginAndRegistrationFlow{" +
                    "background=" + background +
                    '}';
        }
    }

}
