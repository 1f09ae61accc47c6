/*
 * Shows a Swing form for opening a support request. When it first opens, it takes the customer
 * code from the first line of cliente.txt; if the file is missing or empty, it asks for a code,
 * saves it there and closes. On submit it checks the three typed fields, looks up the company name
 * over HTTP by that code, and opens a WhatsApp send link in the default browser carrying a
 * greeting and the problem text. The disabled code field is the shared state: formWindowOpened
 * fills it and save_prevActionPerformed reads it for the lookup.
 */
package suporte;

import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

/**
 * A single window whose widgets are all fields, so the event handlers below can read the typed
 * values directly.
 */
public class whatsapp extends JFrame {

    private static HttpURLConnection con;
    private JTextField Nome;
    private JTextArea Problema;
    private JTextField Telefone;
    private JTextField cod_cli;
    private JButton cancelar;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel4;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JButton save_prev;

    /**
     * Loads icone.png through getResource, which resolves it beside this class in the suporte
     * package rather than in the working directory.
     */
    private void setIcon() {
        setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("icone.png")));

    }

    /**
     * initComponents must run first so the widgets exist before the icon and the close policy are
     * applied.
     */
    public whatsapp() {
        initComponents();
        setIcon();
        // This overrides the EXIT_ON_CLOSE set inside initComponents, so the title-bar close
        // button does nothing and the form is closed through Cancelar or the dispose calls.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    }

    private void initComponents() {

        jLabel1 = new JLabel();
        jSeparator1 = new JSeparator();
        save_prev = new JButton();

        jLabel4 = new JLabel();
        cod_cli = new JTextField();
        cancelar = new JButton();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        Nome = new JTextField();
        jScrollPane1 = new JScrollPane();
        Problema = new JTextArea();
        jLabel2 = new JLabel();
        Telefone = new JTextField();
        

        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setTitle("Preventiva Remota");
        setResizable(false);
        // The customer code is loaded when the window opens rather than in the constructor, so any
        // prompt dialog appears after the frame is shown.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        jLabel1.setFont(new Font("Verdana", Font.BOLD, 18));
        jLabel1.setText("ABERTURA DE CHAMADO");

        save_prev.setText("Abrir Chamado");
        save_prev.addActionListener(e -> save_prevActionPerformed(e));

        jLabel4.setText("COD. CLIENTE");

        cod_cli.setHorizontalAlignment(SwingConstants.CENTER);
        // Disabled so the user cannot type a code here; formWindowOpened fills it from
        // cliente.txt.
        cod_cli.setEnabled(false);
        cod_cli.addActionListener(e -> cod_cliActionPerformed(e));

        cancelar.setText("Cancelar");
        cancelar.addActionListener(e -> cancelarActionPerformed(e));

        jLabel6.setFont(new Font("Verdana", Font.PLAIN, 12));
        jLabel6.setText("Nome");

        jLabel7.setFont(new Font("Verdana", Font.PLAIN, 12));
        jLabel7.setText("Problema");

        Nome.setFont(new Font("Verdana", Font.PLAIN, 12));
        Nome.setName("");
        Nome.addActionListener(e -> NomeActionPerformed(e));

        Problema.setColumns(20);
        Problema.setFont(new Font("Verdana", Font.PLAIN, 12));
        Problema.setRows(5);
        jScrollPane1.setViewportView(Problema);

        jLabel2.setFont(new Font("Verdana", Font.PLAIN, 12));
        jLabel2.setText("Telefone");

        Telefone.setFont(new Font("Verdana", Font.PLAIN, 12));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontal layout with fixed pixel gaps: the title and the code block share one row 136
        // px apart, and the buttons start 203 px into the form column.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGap(17, 17, 17)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(jLabel2)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(Telefone, GroupLayout.PREFERRED_SIZE, 179, GroupLayout.PREFERRED_SIZE))
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jLabel7)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jLabel6)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(Nome))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jLabel1)
                                                .addGap(136, 136, 136)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabel4)
                                                        .addComponent(cod_cli, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)))
                                        .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 355, GroupLayout.PREFERRED_SIZE)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGap(203, 203, 203)
                                                .addComponent(save_prev, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                                .addGap(10, 10, 10)
                                                .addComponent(cancelar))
                                        .addComponent(jScrollPane1))).addContainerGap(19, Short.MAX_VALUE))
        );

        // Vertical order from top: title beside the code block, separator, Nome, Telefone, the
        // Problema label, a 163 px text area, then the two 30 px buttons.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                        .addGap(11, 11, 11)
                                        .addComponent(jLabel1))
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(jLabel4)
                                        .addGap(2, 2, 2)
                                        .addComponent(cod_cli, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addGap(6, 6, 6)
                        .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(Nome)
                                .addComponent(jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGap(4, 4, 4)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel2)
                                .addComponent(Telefone, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel7)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 163, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(save_prev, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                .addComponent(cancelar, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                        .addGap(13, 13, 13))
        );

        // pack must come before centring so that setLocationRelativeTo(null) uses the final size
        // to place the frame in the middle of the screen.
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Makes sure a customer code exists in cliente.txt in the working directory. The first block
     * copies the file's first line into the code field, leaving it empty if the read throws. The
     * second block asks for a code when the file is missing or empty, writes it and closes the
     * form.
     */
    private void formWindowOpened(WindowEvent evt) {

        try{
            FileReader fr = new FileReader("cliente.txt");
            BufferedReader br = new BufferedReader(fr);
            String str2;
            // Only the first line is used; anything after it is ignored.
            str2 = br.readLine();
            br.close();
            System.out.println(str2);
            this.cod_cli.setText(str2);
        } catch(Exception e){
      
        }  
        // This local File shadows the field of the same name, which is why the field is reached
        // through this.cod_cli above.
        File cod_cli = new File("cliente.txt");
        if (!cod_cli.exists()){
            
            // A cancelled dialog returns null, and a null or non-numeric entry makes
            // Integer.parseInt throw NumberFormatException, so nothing is written and the form
            // closes; the next start asks again. Leading zeros are dropped: an entry of 0042 is
            // saved as 42.
            String numero = JOptionPane.showInputDialog(null, "Digite o código do cliente", "Suporte Loja Exemplo", JOptionPane.QUESTION_MESSAGE);
            int number;
            try {
                number = Integer.parseInt(numero);
            } catch (NumberFormatException e) {
                dispose();
                return;
            }
            try (FileWriter arq = new FileWriter("cliente.txt")) {
                PrintWriter gravarArq = new PrintWriter(arq);
                gravarArq.println(number);
                // The form closes right after the code is saved, so on this path it is never
                // filled in; the saved code is read on the next start.
                dispose();
                
            } catch (Exception e) {
            }
        } else {
            try {
                FileReader fr = new FileReader("cliente.txt");
                BufferedReader br = new BufferedReader(fr);
                String str;
                str = br.readLine();
                br.close();
                System.out.println(str);
                // The file exists but is empty, so readLine returns null and the same
                // prompt-and-save path runs. Here a parse failure is caught below and closes the
                // form, leaving the file empty.
                if (str == null) {
                    String numero = JOptionPane.showInputDialog(null, "Digite o código do cliente", "Suporte Loja Exemplo", JOptionPane.QUESTION_MESSAGE);
                    int number = Integer.parseInt(numero);
                    try (FileWriter arq = new FileWriter("cliente.txt")) {
                        PrintWriter gravarArq = new PrintWriter(arq);
                        gravarArq.println(number);
                        dispose();
                    } catch (Exception e) {
                    }
                }
                
            } catch (NumberFormatException e) {
                dispose();
            } catch (Exception e) {
            }  
        }    
    }

        private Object CURDATE() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        private String String(String Hora) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
            /**
             * Formats the current moment in the JVM default time zone. Each call creates its own
             * Date, so a date and a time taken by two separate calls can fall on opposite sides of
             * midnight.
             */
            public class clsDataHora{
        public String MostraData(){
            //Definição de variáveis
            Date data = new Date();
            // A single-digit month or day is zero-padded, so these strings sort in date order when
            // compared as plain text.
            SimpleDateFormat dformatador = new SimpleDateFormat("yyyy-MM-dd");
            String sData = dformatador.format(data);
            //Retorno dos dados
            return sData;
        }
        public String MostraHora(){
            //Definição de variáveis
            Date data = new Date();
            // HH is the 24-hour clock, so a quarter past three in the afternoon prints as
            // 15:15:00.
            SimpleDateFormat hformatador =  new SimpleDateFormat("HH:mm:ss");
            String sHora = hformatador.format(data);
            //Retorno de dados
            return sHora;
    }

}
    /**
     * Validates the fields, builds the greeting and message, fetches the company name, then hands
     * the WhatsApp link to the desktop browser.
     */
    private void save_prevActionPerformed(ActionEvent evt) {
         Calendar c = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
        // The greeting uses the local hour: Bom dia before 12:00, Boa tarde before 18:00, else
        // Boa noite.
        int hora = c.get(Calendar.HOUR_OF_DAY);
        String saudacao = "";
        if (hora >= 0 && hora < 12) {
            saudacao = "Bom dia";
        } else if (hora >= 12 && hora < 18) {
            saudacao = "Boa tarde";
        } else {
            saudacao = "Boa noite";
        }
        // All three checks test raw text length, so whitespace counts and Telefone needs at least
        // 8 characters of any kind; Telefone does not go into the message.
        if (Nome.getText().length() != 0 && Telefone.getText().length() >= 8 && Problema.getText().length() != 0) {
            Desktop desktop = Desktop.getDesktop();
            try {
                //ABRIR WHATS SEM SALVAR CONTATO
                URL consultaCliente = new URL(System.getProperty("suporte.consulta", "https://support.example/suporte_remoto/consulta_cliente.php") + "?identificador=" + URLEncoder.encode(cod_cli.getText(), "UTF-8"));
                BufferedReader in2 = new BufferedReader(new InputStreamReader(consultaCliente.openStream()));
                // If the reply is empty, readLine returns null and the company name is left blank.
                String nome_cli = in2.readLine();
                in2.close();
                if (nome_cli == null) {
                    nome_cli = "";
                }
                String texto = saudacao + ", sou " + Nome.getText() + " da empresa " + nome_cli + ", preciso de ajuda com o problema: " + Problema.getText();
                // URLEncoder uses form encoding, which writes spaces as +. Replacing + with %20
                // turns them into percent escapes, while a + typed by the user was already encoded
                // as %2B and is left alone. For example, Bom dia, becomes Bom+dia%2C and then
                // Bom%20dia%2C. The phone number is a fixed literal, so every message goes to the
                // same number.
                String web = "https://api.whatsapp.com/send?phone=550000000000&text=" + URLEncoder.encode(texto, "UTF-8").replace("+", "%20");
                System.out.println(web.replace(" ", "%20"));
                
                URI uri = new URI(web.replace(" ", "%20"));
                desktop.browse(uri);
                // Once the browser has been asked to open the link, the frame is disposed, which
                // lets the program end.
                dispose();
            }  catch (IOException | URISyntaxException e) {
                JOptionPane.showMessageDialog(null, "Não foi possível abrir o chamado: " + e.getMessage(), "ALERTA", JOptionPane.ERROR_MESSAGE);
            }
        } else {
            JOptionPane.showMessageDialog(null, "Verifique os dados preenchidos, todos os campos são obrigatorios e o campo telefone deve conter no mínimo 8 digitos.", "ALERTA", JOptionPane.ERROR_MESSAGE);
            // Focus moves to the first failing field, in the same order the check uses: Nome, then
            // Telefone, then Problema.
            if (Nome.getText().length() == 0) {
                Nome.requestFocus();
            } else {
                if (Telefone.getText().length() < 8) {
                    Telefone.requestFocus();
                } else {
                    if (Problema.getText().length() == 0) {
                        Problema.requestFocus();
                    }
                }
            }
        }
        
    } private void cod_cliActionPerformed(ActionEvent evt) {

    }

    /**
     * Because the close button is set to do nothing, Cancelar is how the user closes the form.
     */
    private void cancelarActionPerformed(ActionEvent evt) {

        dispose();

    }

    private void NomeActionPerformed(ActionEvent evt) {

    }

    public static void main(String[] args) {

        try {
            // Nimbus is chosen by display name if installed; otherwise the default look and feel
            // stays.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // A failure in setLookAndFeel is only logged at SEVERE, and the form still starts.
            Logger.getLogger(whatsapp.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(whatsapp.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(whatsapp.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(whatsapp.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Swing requires its components to be built and shown on the event dispatch thread, so the
        // frame is created there and not on the main thread.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                new whatsapp().setVisible(true);
            }
        });
    }

    private static class string {

        public string() {
        }
    }
}
