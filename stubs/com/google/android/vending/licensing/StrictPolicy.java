// Stand-in for the Play Licensing Library (LVL): the policy that trusts only a fresh LICENSED answer from the server. There is no server here, so LicenseChecker refuses whatever the policy.
package com.google.android.vending.licensing;

public class StrictPolicy implements Policy {
}
