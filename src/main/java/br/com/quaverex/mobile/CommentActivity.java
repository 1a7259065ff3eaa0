/*
 * Shows the comments of one idea or callup, loads further pages as the list scrolls, posts new
 * comments and offers a public delete call. onCreate reads the target id and kind from the intent
 * extras, wires the views, and starts the first load. Every load goes through LoadComments, which
 * picks Timeline or Callups by isIdea and sends results to the shared success and fail callbacks.
 * The isAddMode flag separates appending a scrolled page from replacing the whole list. A
 * successful post or delete reports RESULT_OK to the starting activity and reloads from page 0.
 */
package br.com.quaverex.mobile;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.quaverex.mobile.adapters.CommentsAdapter;
import br.com.quaverex.model.Comment;
import br.com.quaverex.operations.Callups;
import br.com.quaverex.operations.ReturnCodes;
import br.com.quaverex.operations.Timeline;
import br.com.quaverex.util.EndlessScrollListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommentActivity extends QuaveRexActivity implements
		View.OnClickListener {

	private CommentsAdapter adapter;

	private ProgressBar pgLoading;

	private ListView lstComments;

	private LinearLayout pnlError;

	private Button btnErrorRetry;

	private LinearLayout pnlEmpty;

	private Button btnEmptyRetry;

	private TextView txtEmptyMessage;

	private Button btnSend;

	private EditText txtComment;

	/**
	 * Id of the idea or callup whose comments are shown; stays 0 when the intent carries no
	 * extras.
	 */
	private int id;

	/**
	 * Chooses between Timeline and Callups in every load and post call.
	 */
	private boolean isIdea;

	private QuaveRexApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(
				new ColorDrawable(getResources().getColor(
						android.R.color.transparent)));
		setContentView(R.layout.activity_comment);

		final Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			// Any type value other than "idea" is treated as a callup and read from the "callupId"
			// extra.
			if (extras.getString("type").equals("idea")) {
				this.id = extras.getInt("ideaId");
				this.isIdea = true;
			} else {
				this.id = extras.getInt("callupId");
				this.isIdea = false;
			}
		}

		this.app = (QuaveRexApplication) getApplication();

		this.lstComments = (ListView) findViewById(R.id.lstComments);
		this.pgLoading = (ProgressBar) findViewById(R.id.pgLoading);

		this.pnlError = (LinearLayout) findViewById(R.id.pnlError);
		this.btnErrorRetry = (Button) findViewById(R.id.btnErrorRetry);
		this.btnErrorRetry.setOnClickListener(this);

		this.pnlEmpty = (LinearLayout) findViewById(R.id.pnlEmpty);
		this.btnEmptyRetry = (Button) findViewById(R.id.btnEmptyRetry);
		this.txtEmptyMessage = (TextView) findViewById(R.id.txtEmptyMessage);
		this.btnEmptyRetry.setOnClickListener(this);

		// The scroll listener supplies the page number and add mode; the target id and kind always
		// come from the fields set above.
		final EndlessScrollListener.EndllessScrollHandler handler = new EndlessScrollListener.EndllessScrollHandler() {

			@Override
			public void load(final int pageNumber, final boolean isAddMode) {
				LoadComments(CommentActivity.this.id, pageNumber, isAddMode,
						CommentActivity.this.isIdea);
			}
		};

		this.lstComments.setOnScrollListener(new EndlessScrollListener(5,
				handler));

		this.btnSend = (Button) findViewById(R.id.btnSend);
		this.txtComment = (EditText) findViewById(R.id.txtComment);
		this.btnSend.setOnClickListener(this);

		// First load: page 0 in replace mode, so the adapter is created fresh.
		LoadComments(this.id, 0, false, this.isIdea);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The Up button closes the activity, and the item is still passed on to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Hides the list and both panels and shows the spinner before the async call; in add mode this
	 * also hides rows already loaded, which the callbacks show again. Both branches read the
	 * session id and token from the application credential, so it must be set.
	 */
	private void LoadComments(final int id, final int page,
			final boolean isAddMode, final boolean isIdea) {

		this.pnlError.setVisibility(View.GONE);
		this.pnlEmpty.setVisibility(View.GONE);
		this.pgLoading.setVisibility(View.VISIBLE);
		this.lstComments.setVisibility(View.GONE);

		// Only one of these two is assigned, depending on isIdea.
		final Timeline tlopr;
		final Callups clopr;

		if (isIdea) {
			tlopr = new Timeline(this);
			final Timeline.LoadIdeaCommentsHandler loadIdeaCommentsHandler = new Timeline.LoadIdeaCommentsHandler() {

				@Override
				public void fail(final int reasonCode, final Exception reason) {
					LoadCommentsFailCallback(reasonCode, isAddMode);
				}

				@Override
				public void success(final Comment[] comments) {
					LoadCommentsSuccessCallback(comments, isAddMode);
				}
			};
			tlopr.LoadIdeaComments(
					id,
					page,
					this.app.getCredential().getSession().getSessionId(),
					this.app.getCredential().getToken().getToken(),
					loadIdeaCommentsHandler);
		} else {
			clopr = new Callups(this);
			final Callups.LoadCallupCommentsHandler loadCallupCommentsHandler = new Callups.LoadCallupCommentsHandler() {

				@Override
				public void fail(final int reasonCode, final Exception reason) {
					LoadCommentsFailCallback(reasonCode, isAddMode);
				}

				@Override
				public void success(final Comment[] comments) {
					LoadCommentsSuccessCallback(comments, isAddMode);
				}
			};

			clopr.LoadCallupComments(
					id,
					page,
					this.app.getCredential().getSession().getSessionId(),
					this.app.getCredential().getToken().getToken(),
					loadCallupCommentsHandler);
		}

	}

	/**
	 * Replace mode swaps in a new adapter and shows the empty panel for an empty result; add mode
	 * appends. For example, page 0 with no comments gives an empty list plus the empty panel,
	 * while a later empty page in add mode appends nothing and shows no panel.
	 */
	private void LoadCommentsSuccessCallback(final Comment[] comments,
			final boolean isAddMode) {

		this.pgLoading.setVisibility(View.GONE);
		this.lstComments.setVisibility(View.VISIBLE);

		if (comments != null) {
			// Copied into an ArrayList so the list is resizable; Arrays.asList alone returns a
			// fixed-size view.
			final List<Comment> commentList = new ArrayList<Comment>(
					Arrays.asList(comments));
			if (isAddMode) {
				if (this.adapter != null) {
					this.adapter.addAll(commentList);
					this.adapter.notifyDataSetChanged();
				} else {
					this.adapter = new CommentsAdapter(this, commentList);
					this.lstComments.setAdapter(this.adapter);
				}
			} else {
				this.adapter = new CommentsAdapter(this, commentList);
				this.lstComments.setAdapter(this.adapter);
				if (commentList.isEmpty()) {
					showEmptyPanel();
				}
			}
		} else {
			// A null result shows the empty panel in either mode, even while list rows are
			// visible.
			showEmptyPanel();
		}
	}

	/**
	 * Also handles post and delete failures, which pass isAddMode as false and therefore get the
	 * error panel.
	 */
	private void LoadCommentsFailCallback(final int reasonCode,
			final boolean isAddMode) {

		// A failed page load while scrolling shows the rows already loaded again, hidden when
		// the load started, and shows no error panel.
		if (!isAddMode) {
			this.pnlError.setVisibility(View.VISIBLE);
		} else {
			this.lstComments.setVisibility(View.VISIBLE);
		}
		this.pgLoading.setVisibility(View.GONE);

		// reason code -1000 sends the user back to the login screen
		if (reasonCode == ReturnCodes.CODE_NOT_LOGGED_IN) {
			returnToLogin();
		}
	}

	/**
	 * Only sets the message and shows the panel; LoadComments hides it again on the next load.
	 */
	private void showEmptyPanel() {
		this.txtEmptyMessage.setText(R.string.comments_empty_message);
		this.pnlEmpty.setVisibility(View.VISIBLE);
	}

	/**
	 * Unlike LoadComments, this leaves the list visible while the post is in flight. The text is
	 * read when the request is made, and ValidateForm has already rejected an empty box.
	 */
	private void DoComment() {

		this.pgLoading.setVisibility(View.VISIBLE);
		this.pnlError.setVisibility(View.GONE);
		this.pnlEmpty.setVisibility(View.GONE);

		final Timeline tlopr;
		final Callups clopr;

		if (this.isIdea) {
			tlopr = new Timeline(this);
			final Timeline.DoCommentIdeaHandler handler = new Timeline.DoCommentIdeaHandler() {

				@Override
				public void fail(final int reasonCode, final Exception reason) {
					LoadCommentsFailCallback(reasonCode, false);
				}

				@Override
				public void success(final Comment comment) {
					DoCommentSuccessCallback(comment);
				}
			};

			final String comment = this.txtComment.getText().toString();
			tlopr.DoCommentIdea(this.id, comment, this.app.getCredential()
					.getSession().getSessionId(), this.app.getCredential()
					.getToken().getToken(), handler);
		} else {
			clopr = new Callups(this);
			final Callups.DoCommentCallupHandler handler = new Callups.DoCommentCallupHandler() {

				@Override
				public void fail(final int reasonCode, final Exception reason) {
					LoadCommentsFailCallback(reasonCode, false);
				}

				@Override
				public void success(final Comment comment) {
					DoCommentSuccessCallback(comment);
				}
			};

			final String comment = this.txtComment.getText().toString();
			clopr.DoCommentCallup(this.id, comment, this.app.getCredential()
					.getSession().getSessionId(), this.app.getCredential()
					.getToken().getToken(), handler);
		}

	}

	/**
	 * Reports RESULT_OK with an empty intent to the starting activity, clears the input box and
	 * reloads page 0 in replace mode so the list includes the new comment.
	 */
	private void DoCommentSuccessCallback(final Comment comment) {
		Intent resultIntent = new Intent();
		setResult(RESULT_OK, resultIntent);
		this.txtComment.setText("");

		LoadComments(this.id, 0, false, this.isIdea);
	}

	private void DeleteCommentFailCallback(final int reasonCode) {
		LoadCommentsFailCallback(reasonCode, false);
	}

	/**
	 * Same steps as after a post: RESULT_OK, cleared input and a fresh page 0 load.
	 */
	private void DeleteCommentSuccessCallback() {
		Intent resultIntent = new Intent();
		setResult(RESULT_OK, resultIntent);
		this.txtComment.setText("");

		LoadComments(this.id, 0, false, this.isIdea);
	}

	/**
	 * Always goes through Timeline, whatever isIdea is, and shows no spinner until the reload
	 * after success.
	 */
	public void DoDeleteComment(final int commentId) {

		final Timeline tlopr = new Timeline(this);

		final Timeline.DoDeleteCommentHandler handler = new Timeline.DoDeleteCommentHandler() {

			@Override
			public void fail(final int reasonCode, final Exception reason) {
				DeleteCommentFailCallback(reasonCode);
			}

			@Override
			public void success() {
				DeleteCommentSuccessCallback();
			}
		};

		tlopr.DoDeleteComment(commentId, this.app.getCredential().getSession()
				.getSessionId(), this.app.getCredential().getToken().getToken(),
				handler);
	}

	/**
	 * Both retry buttons restart from page 0 in replace mode.
	 */
	@Override
	public void onClick(final View v) {
		if (v == this.btnSend) {
			if (ValidateForm()) {
				DoComment();
			}
		} else if (v == this.btnErrorRetry) {
			LoadComments(this.id, 0, false, this.isIdea);
		} else if (v == this.btnEmptyRetry) {
			LoadComments(this.id, 0, false, this.isIdea);
		}
	}

	/**
	 * Only a zero-length string is rejected; text made only of spaces passes and is sent.
	 */
	private boolean ValidateForm() {
		boolean isValid = true;

		if (this.txtComment.getText().toString().isEmpty()) {
			isValid = false;
		}

		return isValid;
	}
}
