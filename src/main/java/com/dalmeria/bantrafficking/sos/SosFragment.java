/*
 * Shows the trafficking report screen. It holds either a contact form with two tappable hotline
 * texts or, when AppStatus turns the form off, an HTML message with clickable links. onCreateView
 * only inflates the layout, and the wiring happens in onResume, so it is redone on every resume. A
 * report tap checks the subject and content fields prepared by the activity, sends them with the
 * current language through ReportAPI, and on success shows a toast and closes the fragment.
 * onDestroyView restores the home title and selection or hands the switch to the activity.
 */
package com.dalmeria.bantrafficking.sos;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.dalmeria.bantrafficking.AppActivity;
import com.dalmeria.bantrafficking.AppStatus;
import com.dalmeria.bantrafficking.Header;
import com.dalmeria.bantrafficking.R;
import com.dalmeria.bantrafficking.api.ApiUtils;
import com.dalmeria.bantrafficking.api.LongRunningTask;
import com.dalmeria.bantrafficking.api.calls.ReportAPI;
import com.dalmeria.studio.Global;
import com.dalmeria.studio.DalmeriaFragment;
import com.dalmeria.studio.Rule;
import com.dalmeria.studio.SpannableBuilder;
import com.dalmeria.studio.data.Record;

public class SosFragment extends DalmeriaFragment<AppActivity>{

    @Override
    public void onResume() {
        Header.setTitle(getAppActivity(), getAppActivity().getString(R.string.report_traficing));
        getAppActivity().setHomeUnselected();
        super.onResume();
        getAppActivity().hideSoSIcon();

        // These lookups work here because onResume runs after onCreateView has created the
        // fragment's view.
        View report = findViewById(R.id.report_holder);
        TextView txt_forbiden_report = (TextView) findViewById(R.id.txt_forbiden_report);

        // When the contact-form flag is off, the form is hidden. The server-provided text is
        // rendered as HTML, and LinkMovementMethod makes its links respond to taps.
        if (!AppStatus.getContactFormFlag(getAppActivity())) {
            report.setVisibility(View.GONE);
            txt_forbiden_report.setVisibility(View.VISIBLE);
            txt_forbiden_report.setText(Html.fromHtml(AppStatus.getContactFormText(getAppActivity())));
            txt_forbiden_report.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            report.setVisibility(View.VISIBLE);
            txt_forbiden_report.setVisibility(View.GONE);
            // sendFeedBack prepares both fields when it is called, so each resume prepares them
            // again and replaces the button's listener.
            findViewById(R.id.btn_report).setOnClickListener(sendFeedBack());
            TextView callUs1 = (TextView) findViewById(R.id.txt_call_1);
            TextView callUs2 = (TextView) findViewById(R.id.txt_call_2);

            SpannableBuilder spannable_1 = new SpannableBuilder();
            spannable_1.append(getString(R.string.call_us1_1));
            // Only the number carries the red span, and the leading spaces keep it apart from the
            // phrases around it: for texts "Call", "123" and "now" the result is "Call 123 now",
            // with only "123" in red.
            spannable_1.append(" " + getString(R.string.phone_1), new ForegroundColorSpan(Color.RED));
            spannable_1.append(" " + getString(R.string.call_us1_2));
            callUs1.setText(spannable_1.toSpannable());

            SpannableBuilder spannable_2 = new SpannableBuilder();
            // The second text is laid out the other way round: the red number comes first, then a
            // line break, then the phrase.
            spannable_2.append(getString(R.string.phone_2), new ForegroundColorSpan(Color.RED));
            spannable_2.append("\n");
            spannable_2.append(getString(R.string.call_us2_1));
            callUs2.setText(spannable_2.toSpannable());

            // A tap handler is attached only when the number resource is non-empty, so an empty
            // number leaves the text inert. On a device without telephony a tap does nothing.
            if (!getString(R.string.phone_1).equals("")) {
                getView().findViewById(R.id.txt_call_1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Global.isTelephonyEnabled(getAppActivity())) {
                            showNumberInDialer(getString(R.string.phone_1));
                        }
                    }
                });
            }

            if (!getString(R.string.phone_2).equals("")) {
                getView().findViewById(R.id.txt_call_2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Global.isTelephonyEnabled(getAppActivity())) {
                            showNumberInDialer(getString(R.string.phone_2));
                        }
                    }
                });
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is bound to an empty Record, so no data values are filled in at inflation.
        // The title is set here as well as in onResume.
        View view = getAppActivity().inflate(new Record(), R.layout.sos__activity, null);
        Header.setTitle(getAppActivity(), getString(R.string.report_traficing));
        return view;
    }


    /**
     * ACTION_DIAL opens the dialer with the number filled in, and the user still has to place the
     * call.
     */
    private void showNumberInDialer(String number){
        Uri phoneUri=Uri.parse("tel:"+number);
        Intent intent=new Intent(Intent.ACTION_DIAL, phoneUri);
        startActivity(intent);
    }

    private View.OnClickListener sendFeedBack(){
        // Both fields carry a NOT_EMPTY rule whose message belongs to a failed check. The fields
        // are captured as finals so the click listener reads their text at tap time.
        final EditText edt_subject = (EditText) getAppActivity().prepareField(R.id.edt_subject, false, new Rule[]{new Rule(Rule.NOT_EMPTY, getString(R.string.please_enter_subject))});
        final EditText edt_conten = (EditText) getAppActivity().prepareField(R.id.edt_conten, false, new Rule[]{new Rule(Rule.NOT_EMPTY, getString(R.string.please_enter_content))});

        return view -> {
            // If either field fails validation, no request is sent.
            if(!getAppActivity().validatePreparedInputFields(edt_subject, edt_conten)) return;
            ReportAPI.getInstance().report(ApiUtils.getInstance().getLanguage(getContext()), edt_subject.getText().toString(), edt_conten.getText().toString(), new LongRunningTask() {
                @Override
                public void onSuccess(Record record) {
                    // A reply that comes after the screen was left has no screen to tell.
                    if (!isAdded()) return;
                    getAppActivity().showToast(R.string.your_feedback_is_sent_succesfull);
                    SosFragment.this.finish();
                }
                @Override
                public void onError(final String message) {
                    if (!isAdded()) return;
                    // The server's message is not used and a fixed string is shown instead. The
                    // fragment stays open with the typed text, so the user can send again.
                    getAppActivity().showToast(getString(R.string.message_not_sent_succesfull));
                }
            });
        };
    }


    @Override
    public void onDestroyView() {
        final FragmentManager fragmentManager = getAppActivity().getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() == 0) {
            Header.setTitle(getAppActivity(), getAppActivity().getString(R.string.play_the_game));
            getAppActivity().setHomeSelected();
        } else {
            getAppActivity().handleDestroyedFragment(fragmentManager);
        }
        super.onDestroyView();
    }

}
