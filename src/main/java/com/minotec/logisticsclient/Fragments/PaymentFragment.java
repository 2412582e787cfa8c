/*
 * Shows the payment screen and moves on to feedback when its done button is pressed. The button
 * listener calls launcher, which creates a FeedbackFragment and hands it to pushFragments.
 * pushFragments replaces the container content and adds the step to the back stack.
 */
package com.minotec.logisticsclient.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.minotec.logisticsclient.Activity.HomeActivity;
import com.minotec.logisticsclient.Models.User;
import com.minotec.logisticsclient.R;

import org.json.JSONObject;

public class PaymentFragment extends Fragment {
    private JSONObject passData;
    View mView;
    Button done;
    int backCount;
    private User user;

    /**
     * passData starts as an empty JSON object, so getPassData returns null only if setPassData was
     * given null.
     */
    public PaymentFragment(){
        passData=new JSONObject();
    }
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public JSONObject getPassData() {
        return passData;
    }

    public void setPassData(JSONObject passData) {
        this.passData = passData;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shows the main toolbar and hides the search toolbar before inflating. A failure is
        // printed, and the screen still inflates.
        try{
            HomeActivity.mToolbar.setVisibility(View.VISIBLE);
            HomeActivity.mSearchToolbar.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }

        mView= inflater.inflate(R.layout.fragment_payment, container, false);
        done=(Button)mView.findViewById(R.id.btndone);
        done.setOnClickListener(doneListener);
        return mView;
    }


    View.OnClickListener doneListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          launcher();
        }
    };


    public void launcher(){
        FeedbackFragment feedbackFragment=new FeedbackFragment();
        pushFragments(feedbackFragment, true, null);

    }


    /**
     * Same navigation as in LocationFragment: zoom animations, and a back stack entry
     * "ScreenStack" when shouldAdd is true; otherwise the whole back stack is popped first.
     * launcher always passes true.
     */
    public void pushFragments(Fragment fragment, boolean shouldAdd,String tag){
        backCount=0;
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.setCustomAnimations(R.anim.zoom_in, R.anim.zoom_out);
        ft.replace(R.id.fragment_container, fragment,tag);
        if(shouldAdd){
            ft.addToBackStack("ScreenStack");
        }else{
            manager.popBackStack(null, manager.POP_BACK_STACK_INCLUSIVE);
        }
        ft.commit();
    }
}
