// Stand-in for the androidx data-binding runtime (not served).
package androidx.databinding;

import android.view.View;
import android.view.ViewStub;

/**
 * Stands in a binding for a ViewStub; once the stub is inflated it holds the inflated layout's
 * binding.
 */
public class ViewStubProxy {
    private ViewDataBinding mViewDataBinding;
    private ViewDataBinding mContainingBinding;

    public ViewStubProxy(ViewStub viewStub) {
        viewStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                mViewDataBinding = DataBindingUtil.bind(mContainingBinding.mBindingComponent, inflated,
                        stub.getLayoutResource());
                if (mViewDataBinding != null) {
                    mViewDataBinding.mContainingBinding = mContainingBinding;
                }
            }
        });
    }

    /** The binding whose layout holds the stub. */
    public void setContainingBinding(ViewDataBinding containingBinding) {
        mContainingBinding = containingBinding;
    }

    /** The inflated layout's binding, or null while the stub is not inflated. */
    public ViewDataBinding getBinding() {
        return mViewDataBinding;
    }
}
