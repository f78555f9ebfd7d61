// Parse Server of the app, on PostgreSQL, with the files on disk (fs adapter) and the mails
// written to files by the stand-in in stubs/mail.
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const fileMailAdapter = require('../stubs/mail/file-mail-adapter');
const config = require('./config');

async function main() {
  process.chdir(config.dataDir);
  const server = new ParseServer({
    databaseURI: config.databaseURI,
    appId: config.appId,
    clientKey: config.clientKey,
    masterKey: config.masterKey,
    serverURL: config.serverURL,
    publicServerURL: config.serverURL,
    appName: 'GRIP',
    logsFolder: path.join(config.dataDir, 'logs'),
    filesAdapter: new FSFilesAdapter(),
    emailAdapter: fileMailAdapter({ dir: path.join(config.dataDir, 'mail') }),
  });
  await server.start();
  const app = express();
  app.use('/parse', server.app);
  app.listen(config.port, () => console.log(`Parse Server on ${config.serverURL}`));
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
