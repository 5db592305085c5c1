/*
 * Loads customers from CLIENTE. Each public lookup passes SQL with ? placeholders to consultar,
 * which opens a new connection, binds the parameters as strings, maps every row to a Cliente and
 * closes the connection and statement in finally. On an error, consultar shows an ErrorController
 * window and returns the list built so far, usually empty. get and getTransportadorPorID then turn
 * an empty list into null.
 */
package br.com.systech.classes.dao;

import br.com.systech.classes.beans.Cliente;
import br.com.systech.classes.beans.enuns.Mensagem;
import br.com.systech.classes.configuracao.ConexaoBanco;
import br.com.systech.classes.error.ErrorController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ClienteDAO {

    private Connection conexao;
    private PreparedStatement statment;

    public Cliente get(String codigo) {
        // The code is bound as text; the stringtype=unspecified option in ConexaoBanco's URL lets
        // the database convert it for the CODIGO comparison.
        List<Cliente> lista = consultar("SELECT * FROM CLIENTE WHERE CODIGO = ?", codigo);
        return lista.isEmpty() ? null : lista.get(0);
    }

    public Cliente getSimple(int codigo) {
        // Converts the int with String.valueOf, so 7 becomes "7", and reuses get.
        return get(String.valueOf(codigo));
    }

    /**
     * Retorna null quando o código não é de um transportador, inclusive para 0 (sem
     * transportador).
     */
    public Cliente getTransportadorPorID(int codigo) {
        // The bare AND TRANSPORTADOR condition keeps only rows where that boolean column is true.
        List<Cliente> lista = consultar("SELECT * FROM CLIENTE WHERE CODIGO = ? AND TRANSPORTADOR", String.valueOf(codigo));
        return lista.isEmpty() ? null : lista.get(0);
    }

    public List<Cliente> listar() {
        // With no parameters, the binding loop in consultar does nothing.
        return consultar("SELECT * FROM CLIENTE ORDER BY CODIGO");
    }

    private List<Cliente> consultar(String sql, String... parametros) {
        List<Cliente> lista = new ArrayList<>();
        try {
            conexao = ConexaoBanco.conexao();
            statment = conexao.prepareStatement(sql);
            for (int i = 0; i < parametros.length; i++) {
                // JDBC parameters are numbered from 1, so parametros[0] fills the first ?.
                statment.setString(i + 1, parametros[i]);
            }
            ResultSet rs = statment.executeQuery();
            while (rs.next()) {
                Cliente cliente = new Cliente();
                cliente.setCodigo(rs.getInt("CODIGO"));
                cliente.setNome(rs.getString("NOME"));
                cliente.setCpf_cnpj(rs.getString("CPF_CNPJ"));
                // getBoolean returns false for a NULL column, so such a customer is treated as not
                // a transporter.
                cliente.setTransportador(rs.getBoolean("TRANSPORTADOR"));
                lista.add(cliente);
            }
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(),
                    Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
        // An error leaves the list with only the rows read before it, so callers see the same
        // result as a partial or empty match.
        return lista;
    }
}
