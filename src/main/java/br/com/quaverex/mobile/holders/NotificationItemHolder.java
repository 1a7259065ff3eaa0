/*
 * Binds one Notification to a list row's views and routes taps from that row. The constructor
 * looks up the child views, loads the author's avatar, sets the author name and a relative post
 * date, picks the action text from the notification code, and tints the row by read state. It then
 * registers itself as the click listener on the avatar, author name and row panel. onClick opens
 * the author's profile for avatar or name taps, and for row taps picks an idea, call-up or profile
 * screen from the notification type, using the context and notification kept in fields.
 */
package br.com.quaverex.mobile.holders;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.quaverex.mobile.AvatarActivity;
import br.com.quaverex.mobile.CallupActivity;
import br.com.quaverex.mobile.IdeaActivity;
import br.com.quaverex.mobile.R;
import br.com.quaverex.model.Notification;
import br.com.quaverex.util.ImageLoaderHelper;
import br.com.quaverex.util.RelativeDateFormatter;

/**
 * Fields are assigned only in the constructor, so each instance stays tied to the Notification it
 * was built with.
 */
public class NotificationItemHolder implements View.OnClickListener {

	/**
	 * Notification codes matched by the switch in LoadNotificationAction. Codes 8 and 9 have no
	 * constant here and are matched as literals.
	 */
	public static final int CODE_COMMENTED_IDEA = 1;
    public static final int CODE_SUPPORTED_IDEA = 3;
    public static final int CODE_MESSAGE_RECEIVED = 4;
    public static final int CODE_COMMENT_ON_COMMENTED_IDEA = 5;
    public static final int CODE_NEW_CALLUP = 6;
    public static final int CODE_NEW_FOLLOWER = 7;
    public static final int CODE_CALLUP_COMMENTED = 14;
    public static final int CODE_COMMENT_ON_COMMENTED_CALLUP = 15;
    public static final int CODE_MENTION_COMMENT = 18;
	
	/**
	 * Used for resource lookups, image loading and starting the target activities from onClick.
	 */
	private Context context;
	private Notification notification;
	
	private LinearLayout pnlNotificationItem;
	private TextView txtAuthor;
	private TextView txtPostedOn;
	private TextView txtAction;
	private ImageView imgAvatar;
	
	public NotificationItemHolder(View v, final Notification notification, final Context context) {
		this.context = context;
		this.notification = notification;
		
		pnlNotificationItem = (LinearLayout) v.findViewById(R.id.pnlNotificationItem);
		
		txtAuthor = (TextView) v.findViewById(R.id.txtAuthor);
		txtPostedOn = (TextView) v.findViewById(R.id.txtPostedOn);
		txtAction = (TextView) v.findViewById(R.id.txtAction);
		imgAvatar = (ImageView) v.findViewById(R.id.imgAvatar);
		txtAction = (TextView) v.findViewById(R.id.txtAction);
		
		ImageLoaderHelper imgHelper = new ImageLoaderHelper(context);
		// Dashes in the stored photo path are turned into slashes before loading, so "a-b-c.jpg"
		// is requested as "a/b/c.jpg".
		imgHelper.DisplayImage(notification.getProfile_photo().replace('-','/'), imgAvatar);
		txtAuthor.setText(notification.getUsername());
		
		RelativeDateFormatter dformatter= new RelativeDateFormatter(this.context);
		String post_date = dformatter.getRelativeDateString(notification.getPostDate());
		
		txtPostedOn.setText(post_date);
		
		// Must run after txtAction has been looked up, since it writes the chosen text straight
		// into that view.
		LoadNotificationAction(notification.getCode());
		
		// A null read date marks the notification as unread and gets the light yellow background;
		// any read date gives white.
		if(notification.getReadDate() == null) {
			pnlNotificationItem.setBackgroundColor(context.getResources().getColor(R.color.lightyellow));
		} else {
			pnlNotificationItem.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		    
		txtAuthor.setOnClickListener(this);
		imgAvatar.setOnClickListener(this);
		pnlNotificationItem.setOnClickListener(this);
	}
	
	/**
	 * Maps the numeric code to a localized string resource and writes the result to txtAction in
	 * one place after the switch.
	 */
	private void LoadNotificationAction(int notificationCode) {
		
		String actionText = "";
		
		switch(notificationCode) {

			case CODE_COMMENTED_IDEA: //receber comentário na criação
				actionText = context.getResources().getString(R.string.textoNotificacaoReceberComentarioCriacao);
				break;
				
			case CODE_SUPPORTED_IDEA: //receber apoio na criação
				actionText = context.getResources().getString(R.string.textoNotificacaoReceberApoioCriacao);
				break;
			
			case CODE_MESSAGE_RECEIVED: //receber mensagem direta
				actionText = context.getResources().getString(R.string.textoNotificacaoReceberMensagemDireta);
				break;
				
			case CODE_COMMENT_ON_COMMENTED_IDEA: //receber comentário na criação comentada
				actionText = context.getResources().getString(R.string.textoNotificacaoReceberComentarioNaCriacaoComentada);
				break;
			
			case CODE_NEW_CALLUP: //nova chamada criativa publicada
				actionText = context.getResources().getString(R.string.textoNotificacaoNovaChamadaCriativaPublicada);
				break;
			
			case CODE_NEW_FOLLOWER: //nova pessoa acompanhando
				actionText = context.getResources().getString(R.string.textoNotificacaoNovaPessoaAcompanhando);
				break;
				
			case 8:
				actionText = context.getResources().getString(R.string.textoNotificacaoPublicouNovaSelecao);
				break;
				
			case 9:
				actionText = context.getResources().getString(R.string.textoNotificacaoSelecionarSeuPost);
				break;
			
			case CODE_CALLUP_COMMENTED: //receber comentário na chamada
				actionText = context.getResources().getString(R.string.textoNotificacaoReceberComentarioChamada);
				break;
			
			case CODE_COMMENT_ON_COMMENTED_CALLUP: //receber comentário na chamada comentada
				actionText = context.getResources().getString(R.string.textoNotificacaoReceberComentarioNaChamadaComentada);
				break;
			
			case CODE_MENTION_COMMENT: //mencionado em um comentário (mencionado)
				actionText = context.getResources().getString(R.string.textoNotificacaoMencionado);
				break;
				
			// Codes with no case, such as 2 or 10, keep actionText empty, so the action line is
			// set blank rather than left with earlier text.
			default:
				break;			
		}
		txtAction.setText(actionText);
	}
	
	@Override
	public void onClick(View v) {
		
		// Views are compared by reference, so only the exact views this holder registered match;
		// the avatar and the author name both open the author's profile by username.
		if(v == imgAvatar || v == txtAuthor) {
			Intent avatarIntent = new Intent(context, AvatarActivity.class);
			avatarIntent.putExtra("username", notification.getUsername());
			context.startActivity(avatarIntent);
		} else {
			if(v == pnlNotificationItem) {
				
				String type = notification.getType();
				
				// Only an exact, case-sensitive "idea" opens the idea, passing its id. Any other
				// non-null type opens CallupActivity for the call-up that ideaId then names. A null
				// type falls back to the author's profile.
				if (type != null){
					if("idea".compareTo(type) == 0) {
						final Intent ideaIntent = new Intent(context, IdeaActivity.class);
						ideaIntent.putExtra("ideaId", notification.getIdeaId());
						context.startActivity(ideaIntent);
					} else {
						Intent callIntent = new Intent(context, CallupActivity.class);
						callIntent.putExtra("callupId", notification.getIdeaId());
						context.startActivity(callIntent);
					}
				} else {
					final Intent ideaIntent = new Intent(context, AvatarActivity.class);
					ideaIntent.putExtra("username", notification.getUsername());
					context.startActivity(ideaIntent);
				}
			} 
		}
		
	}
}
