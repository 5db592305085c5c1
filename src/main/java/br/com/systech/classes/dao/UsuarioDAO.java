/*
 * Fetches one user by ID from USUARIO, opening and closing a connection on each call. A failure is
 * logged and shown in an ErrorController window, and the method then returns null, as it does when
 * no user matches.
 */
package br.com.systech.classes.dao;

import br.com.systech.classes.beans.Usuario;
import br.com.systech.classes.beans.enuns.Mensagem;
import br.com.systech.classes.configuracao.ConexaoBanco;
import br.com.systech.classes.error.ErrorController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class UsuarioDAO {

    private Connection conexao;
    private PreparedStatement statment;

    /**
     * Retorna null quando nenhum usuário tem o código.
     */
    public Usuario get(String codigo) {
        try {
            conexao = ConexaoBanco.conexao();
            statment = conexao.prepareStatement("SELECT * FROM USUARIO WHERE ID = ?");
            // The code arrives as text; stringtype=unspecified in the connection URL lets the
            // database compare it with the ID column.
            statment.setString(1, codigo);
            ResultSet rs = statment.executeQuery();
            // Only the first matching row is mapped; ID, NOME and LOGIN fill the bean.
            if (rs.next()) {
                Usuario usuario = new Usuario();
                usuario.setId(rs.getInt("ID"));
                usuario.setNome(rs.getString("NOME"));
                usuario.setLogin(rs.getString("LOGIN"));
                return usuario;
            }
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(),
                    Mensagem.ERRO_OBTER_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
        } finally {
            // The finally block runs after the return too, so the connection and statement are
            // closed on every path.
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
        // Reached when no row matches or after the error window has been shown.
        return null;
    }
}
