package app.viewer;

import com.ixsator.htmlviewer.FirstFragment;

import A2.f_2;
import L3.a_2;
import u2.R5_2;

public final class NameResultCallback implements f_2 {

    public final FirstFragment fragment;

    public NameResultCallback(FirstFragment firstFragment) {
        this.fragment = firstFragment;
    }

    @Override
    public void b(Object obj) {
        String str = ((R5_2) ((a_2) obj).a.c).n;
        this.fragment.setUrlText(str, this.fragment.p(2132017927));
        InAppReviewManager.getInstance(this.fragment.j()).registerAction(this.fragment.j(), 5);
    }
}
