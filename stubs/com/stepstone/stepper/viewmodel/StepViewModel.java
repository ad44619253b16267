// Stand-in for com.stepstone.stepper.viewmodel.StepViewModel (android-material-stepper), which is not
// served here: the title StepperLayout shows for a step.
package com.stepstone.stepper.viewmodel;

import android.content.Context;

public class StepViewModel {

    private final CharSequence title;

    private StepViewModel(CharSequence title) {
        this.title = title;
    }

    public CharSequence getTitle() {
        return title;
    }

    public static class Builder {

        private CharSequence title;

        /**
         * The context is ignored in this stub; the library uses it to read titles given as string
         * resources.
         */
        public Builder(Context context) {
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public StepViewModel create() {
            return new StepViewModel(title);
        }
    }
}
