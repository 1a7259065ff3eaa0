package br.com.quaverex.operations.model;

import br.com.quaverex.annotation.JSONType;

/**
 * Same body as FollowRequest: the username to stop following.
 */
@JSONType
public class UnfollowRequest extends FollowRequest {
}
