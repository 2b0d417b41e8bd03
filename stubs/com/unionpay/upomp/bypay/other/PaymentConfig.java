// Stand-in for com.unionpay.upomp.bypay.other.PaymentConfig of the UnionPay UPOMP payment plug-in (not served by any registry).
package com.unionpay.upomp.bypay.other;

/**
 * The settings of a payment, held by PaymentInfo.
 */
public class PaymentConfig {
}
