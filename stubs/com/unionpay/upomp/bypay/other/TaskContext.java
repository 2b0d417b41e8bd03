// Stand-in for com.unionpay.upomp.bypay.other.TaskContext of the UnionPay UPOMP payment plug-in (not served by any registry).
package com.unionpay.upomp.bypay.other;

/**
 * Where a BaseAsyncTask runs for.
 */
public interface TaskContext {
}
