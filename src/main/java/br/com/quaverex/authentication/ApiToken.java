package br.com.quaverex.authentication;

import br.com.quaverex.annotation.JSONType;

/**
 * <p>This class represents the API token part of a login reply. It is kept in the Credential as
 * read from that reply; no caller reads a value from it.</p>
 */
@JSONType
public class ApiToken
{
}
