// Stand-in for the Fabric Answers SDK's add-to-cart event.
package com.crashlytics.android.answers;

public class AddToCartEvent extends AnswersEvent<AddToCartEvent> {
    @Override
    String name() {
        return "addToCart";
    }
}
